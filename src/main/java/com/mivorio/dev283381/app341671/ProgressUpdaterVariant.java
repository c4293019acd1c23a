/*
 * Updates the Radio123567 seek bar and elapsed-time text from the audio service's position,
 * re-posting radio.timeUpdater after 1000 ms while the service plays; with no service it does
 * nothing.
 */
package com.mivorio.dev283381.app341671;

final class ProgressUpdaterVariant implements Runnable {

	ProgressUpdaterVariant(Radio123567 r) {
		radio = r;
	}

	@Override
	public final void run() {
		if (radio.audioService != null) {
			int position;
			if (radio.seekBar != null) {
				position = radio.audioService.getPosition();
				// A position of -1 shows "0:00" instead of a formatted time.
				if (position != -1) {
					radio.seekBar.setProgress(position);
					radio.setTimeText(TimeFormatter.format(position));
				} else {
					radio.seekBar.setProgress(position);
					radio.setTimeText("0:00");
				}
				
				if (radio.audioService.isPlaying()) {
					// Once the service stops playing nothing is re-posted, so updates stop until
					// radio.timeUpdater is posted again.
					radio.seekBar.postDelayed(radio.timeUpdater, 1000);
				}
			} else {
				// Without a seek bar only the text updates, and the delay is posted on
				// timeCurrentView, which must then be non-null.
				position = radio.audioService.getPosition();
				if (position != -1) {
					radio.setTimeText(TimeFormatter.format(position));
				} else {
					radio.setTimeText("0:00");
				}
				
				if (radio.audioService.isPlaying()) {
					radio.timeCurrentView.postDelayed(radio.timeUpdater, 1000);
				}
			}
		}
	}

	private final Radio123567 radio;
}
