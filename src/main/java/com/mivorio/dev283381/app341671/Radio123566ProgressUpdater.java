/*
 * Refreshes a Radio123566 screen's elapsed time once a second from its audio service, reading and
 * writing the activity's fields directly and reposting itself through a view.
 */
package com.mivorio.dev283381.app341671;

final class Radio123566ProgressUpdater implements Runnable {

	Radio123566ProgressUpdater(Radio123566 r) {
		radio = r;
	}

	@Override
	public final void run() {
		// With no audio service the method returns without reposting, so the tick chain stops
		// until radio.positionUpdater is posted again.
		if (radio.audioService != null) {
			int position;
			if (radio.seekBar != null) {
				position = radio.audioService.getPosition();
				// -1 means no position. The bar still receives -1 and the text shows "0:00".
				if (position != -1) {
					radio.seekBar.setProgress(position);
					radio.setCurrentTimeText(TimeFormatter.format(position));
				} else {
					radio.seekBar.setProgress(position);
					radio.setCurrentTimeText("0:00");
				}
				
				if (radio.audioService.isPlaying()) {
					// Reposts itself every 1000 ms only while playing, so ticking stops once
					// playback stops.
					radio.seekBar.postDelayed(radio.positionUpdater, 1000);
				}
			} else {
				// Without a seek bar, ticks are posted on currentTimeView, which must then be
				// non-null.
				position = radio.audioService.getPosition();
				if (position != -1) {
					radio.setCurrentTimeText(TimeFormatter.format(position));
				} else {
					radio.setCurrentTimeText("0:00");
				}
				
				if (radio.audioService.isPlaying()) {
					radio.currentTimeView.postDelayed(radio.positionUpdater, 1000);
				}
			}
		}
	}

	/**
	 * The screen whose seek bar, time text and audio service each tick reads and updates.
	 */
	private final Radio123566 radio;
}
