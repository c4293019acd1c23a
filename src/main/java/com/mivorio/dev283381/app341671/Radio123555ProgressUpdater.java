/*
 * Reads the service position once, moves the seek bar and time text to it, and posts the screen's
 * progressRunnable again after 1000 ms only while the service is playing, so pausing or stopping
 * ends the cycle.
 */
package com.mivorio.dev283381.app341671;

/** Shows the playing position on Radio123555 and posts itself again each second while playing. */
final class Radio123555ProgressUpdater implements Runnable {
    final Radio123555 radio;

    Radio123555ProgressUpdater(Radio123555 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (radio.audioService != null) {
            int position = radio.audioService.getPosition();
            if (radio.seekBar != null) {
                radio.seekBar.setProgress(position);
            }
            // A position of -1 means no position and shows as 0:00.
            radio.setTimeCurrent(position != -1 ? TimeFormatter.format(position) : "0:00");
            if (radio.audioService.isPlaying() && radio.timeCurrentView != null) {
                radio.timeCurrentView.postDelayed(radio.progressRunnable, 1000L);
            }
        }
    }
}
