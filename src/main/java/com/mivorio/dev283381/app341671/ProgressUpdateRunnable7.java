/*
 * Refreshes the playback position on screen. Each run reads the service position, sets the seek
 * bar and time text, and posts radio.positionTicker again after 1000 ms while the service is
 * playing. Without a seek bar it posts on timeCurrentView instead. With no service nothing is
 * updated or posted.
 */
package com.mivorio.dev283381.app341671;

final class ProgressUpdateRunnable7 implements Runnable {
	ProgressUpdateRunnable7(Radio123568 radio)
	{
		this.radio = radio;
	}

	@Override
	public void run() {
		if (radio.audioService != null) {
			if (radio.seekBar != null) {
				final int position = radio.audioService.getPosition();
				// A position of -1 shows 0:00, and the seek bar is still given -1.
				if (position != -1) {
					radio.seekBar.setProgress(position);
					final String positionTimeStr = TimeFormatter.format(position);
					radio.setTimeText(positionTimeStr);
				} else {
					radio.seekBar.setProgress(position);
					radio.setTimeText("0:00");
				}
				if (radio.audioService.isPlaying()) {
					radio.seekBar.postDelayed(radio.positionTicker, 1000);
				}
			} else {
				final int position = radio.audioService.getPosition();
				if (position != -1) {
					final String positionTimeStr = TimeFormatter.format(position);
					radio.setTimeText(positionTimeStr);
				} else {
					radio.setTimeText("0:00");
				}
				if (radio.audioService.isPlaying()) {
					radio.timeCurrentView.postDelayed(radio.positionTicker, 1000);
				}
			}
		}
	}
	
	final Radio123568 radio;

}
