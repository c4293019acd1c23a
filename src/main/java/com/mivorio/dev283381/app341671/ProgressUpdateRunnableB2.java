/*
 * Updates Radio123553's time text, and the seek bar when there is one, from the audio service's
 * position. While playback continues, it reposts positionUpdater after 1000 ms, so the display
 * refreshes about once a second. The loop ends on the first run that finds the service not
 * playing. The run does nothing while audioService is null.
 */
package com.mivorio.dev283381.app341671;

final class ProgressUpdateRunnableB2 implements Runnable {
    final Radio123553 radio;

    ProgressUpdateRunnableB2(Radio123553 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (radio.audioService != null) {
            int position;
            if (radio.seekBar != null) {
                position = radio.audioService.getPosition();
                // -1 is treated as no position: the text shows 0:00, while the seek bar still
                // receives -1 as its progress.
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText(TimeFormatter.format(position));
                } else {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    // Posted on the seek bar when there is one. Otherwise it is posted on
                    // currentTimeView, which must then be non-null.
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000);
                }
                return;
            }
            position = radio.audioService.getPosition();
            if (position != -1) {
                radio.setTimeText(TimeFormatter.format(position));
            } else {
                radio.setTimeText("0:00");
            }
            if (radio.audioService.isPlaying()) {
                radio.currentTimeView.postDelayed(radio.positionUpdater, 1000);
            }
        }
    }
}
