/*
 * Shows the service's playback position in the small seek bar and time text, and reposts
 * positionUpdater every 1000 ms while the service is playing.
 */
package com.mivorio.dev283381.app341671;

/**
  * Progress updater runnable
  */
final class ProgressUpdater4 implements Runnable {
	final Radio123570 radio;
    
    ProgressUpdater4(Radio123570 radio) {
        this.radio = radio;
    };
    
    @Override
    public final void run() {
        if (this.radio.audioService != null) {
            if (this.radio.smallSeekBar != null) {
                int position = this.radio.audioService.getPosition();
                // A position of -1 shows 0:00 as the text, while -1 is still handed to
                // setProgress.
                if (position != -1) {
                    radio.smallSeekBar.setProgress(position);
                    this.radio.setTimeText(TimeFormatter.format(position));
                } else {
                    radio.smallSeekBar.setProgress(position);
                    this.radio.setTimeText("0:00");
                }
                // The loop keeps going only while playing, and only if positionUpdater refers to
                // this runnable; once playback stops, no further update is queued.
                if (radio.audioService.isPlaying()) {
                    radio.smallSeekBar.postDelayed(radio.positionUpdater, 1000);
                }
            } else {
                // With no small seek bar, only the time text changes, and the repost is made
                // through timeCurrentView.
                int position = radio.audioService.getPosition();
                if (position != -1) {
                    this.radio.setTimeText(TimeFormatter.format(position));
                } else {
                    this.radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000);
                }
            }
        }
    }
}
