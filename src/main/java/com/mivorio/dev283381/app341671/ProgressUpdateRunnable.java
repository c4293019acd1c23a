package com.mivorio.dev283381.app341671;

final class ProgressUpdateRunnable implements Runnable
{
	final Radio123548 radio;

	ProgressUpdateRunnable(Radio123548 parentRadio)
    {
        radio = parentRadio;
    }
	
	@Override
	public final void run()
    {
		if (radio.audioService != null)
		{
			// Update seek bar if it exists
			if (radio.seekBar != null) {

	            // Get play time and update view
	            int playTime = radio.audioService.getPosition();
	            // A position of -1 shows "0:00", although the seek bar still receives -1.
	            if (playTime != -1) {
	            	radio.seekBar.setProgress(playTime);
	            	Radio123548.setTimeText(radio, Radio123548.formatTime(playTime));
	            } else {
	            	radio.seekBar.setProgress(playTime);
	            	Radio123548.setTimeText(radio, "0:00");
	            }

	            // Reposts itself every second only while playing, so after a pause or stop it must
	            // be posted again.
	            if (radio.audioService.isPlaying()) {
		            radio.seekBar.postDelayed(radio.positionUpdater, 1000);
	            }
			}
			// Otherwise, update the current time
			else
			{
				// Without a seek bar, the player state is synced on every tick before the position
				// is read.
				Radio123548.syncPlayerState();

            	int playTime = radio.audioService.getPosition();
	            if (playTime != -1)
	            	Radio123548.setTimeText(radio, Radio123548.formatTime(playTime));
	            else
	            	Radio123548.setTimeText(radio, "0:00");

	            if (radio.audioService.isPlaying())
		            radio.currentTimeView.postDelayed(radio.positionUpdater, 1000);
			}
		}
    }
}
