/*
 * Updates the playback position display once, then reposts itself after 1000 ms while the service
 * is playing. With a seek bar, both the bar and the time label change, and the bar schedules the
 * next run. Without one, only the label changes, and timeCurrentView schedules it. A position of
 * -1 shows 0:00.
 */
package com.mivorio.dev283381.app341671;

final class ProgressUpdateRunnable6 implements Runnable {
    final Radio123560 radio;

    ProgressUpdateRunnable6(Radio123560 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (this.radio.audioService != null) {
            if (this.radio.seekBar != null) {
                int position = this.radio.audioService.getPosition();
                if (position != -1) {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setTimeCurrent(Radio123560.formatTime(position));
                } else {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setTimeCurrent("0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    this.radio.seekBar.postDelayed(this.radio.updateTimeRunnable, 1000L);
                }
            } else {
                int position = this.radio.audioService.getPosition();
                if (position != -1) {
                    this.radio.setTimeCurrent(Radio123560.formatTime(position));
                } else {
                    this.radio.setTimeCurrent("0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    // This path uses timeCurrentView, so that view must exist whenever seekBar is
                    // null and playback is running.
                    this.radio.timeCurrentView.postDelayed(this.radio.updateTimeRunnable, 1000L);
                }
            }
        }
    }
}
