/*
 * Shows the service's playback position in the seek bar and the elapsed text, and reposts
 * progressRunnable every 1000 ms while the service is playing.
 */
package com.mivorio.dev283381.app341671;

/**
  * Progress updater handler
  */
final class ProgressUpdater22 implements Runnable {
    Radio123571 radio;
    
    ProgressUpdater22(Radio123571 radio) {
        this.radio = radio;
    };
    
    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int position = radio.audioService.getPosition();
                // A position of -1 shows 0:00 in the text, while -1 is still passed to
                // setProgress.
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    radio.setElapsedText(TimeFormatter.format(position));
                } else {
                    radio.seekBar.setProgress(position);
                    radio.setElapsedText("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    // Updates continue only while playing, and only if progressRunnable is this
                    // runnable; once playback stops, nothing more is posted.
                    radio.seekBar.postDelayed(radio.progressRunnable, 1000);
                }
            } else {
                // Without a seek bar, only the text updates, and the repost goes through
                // timeCurrentView.
                int position = radio.audioService.getPosition();
                if (position != -1) {
                    radio.setElapsedText(TimeFormatter.format(position));
                } else {
                    radio.setElapsedText("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.timeCurrentView.postDelayed(radio.progressRunnable, 1000);
                }
            }
		}
	}
}
