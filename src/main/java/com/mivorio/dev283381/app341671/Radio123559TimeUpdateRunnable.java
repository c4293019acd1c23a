/*
 * Reads the position once per run, sends it to the seek bar when one exists, and passes the
 * TimeFormatter text to setTimeText.
 */
package com.mivorio.dev283381.app341671;

/**
 * Shows the player's position on Radio123559's seek bar and time, and runs again a second later
 * while playing; -1, no position, shows as "0:00".
 */
final class Radio123559TimeUpdateRunnable implements Runnable {
    final Radio123559 radio;

    Radio123559TimeUpdateRunnable(Radio123559 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (this.radio.audioService != null) {
            int position = this.radio.audioService.getPosition();
            if (this.radio.seekBar != null) {
                this.radio.seekBar.setProgress(position);
            }
            this.radio.setTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
            // The repost goes through timeCurrentView, so without that view the updates stop after
            // one run even while playing; the loop continues only if progressRunnable is this
            // runnable.
            if (this.radio.audioService.isPlaying() && this.radio.timeCurrentView != null) {
                this.radio.timeCurrentView.postDelayed(this.radio.progressRunnable, 1000L);
            }
        }
    }
}
