package com.mivorio.dev283381.app341671;

/**
 * Refreshes the playback position and reposts itself every 1000 ms.
 */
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
                // -1 means no position is available, and it is shown as "0:00".
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    Radio123553.setTimeText(radio, Radio123553.formatTime(position));
                } else {
                    radio.seekBar.setProgress(position);
                    Radio123553.setTimeText(radio, "0:00");
                }
                // The loop stops once playback stops or pauses; something else must post
                // positionUpdater again to restart it.
                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000);
                }
                return;
            }
            // Without a seek bar, only the time text is updated.
            Radio123553.ensureStarted();
            position = radio.audioService.getPosition();
            if (position != -1) {
                Radio123553.setTimeText(radio, Radio123553.formatTime(position));
            } else {
                Radio123553.setTimeText(radio, "0:00");
            }
            if (radio.audioService.isPlaying()) {
                radio.currentTimeView.postDelayed(radio.positionUpdater, 1000);
            }
        }
    }
}
