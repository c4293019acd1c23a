/*
 * Refreshes Radio123556's elapsed time from audioService's position and moves the seek bar when
 * there is one. While playback continues, it reposts itself as positionUpdater one second later. A
 * position of -1 shows as "0:00", and nothing happens while audioService is null.
 */
package com.mivorio.dev283381.app341671;

final class Radio123556ProgressUpdater
implements Runnable
{

	Radio123556ProgressUpdater(Radio123556 radio)
	{
		this.radio = radio;
	}
	
	final Radio123556 radio;

	@Override
	public void run()
	{
		if(radio.audioService != null)
		{
			int elapsedTime;
			if(radio.seekBar != null)
			{
				elapsedTime = radio.audioService.getPosition();
				// For -1 the bar is still given -1, but the text shows 0:00.
				if(elapsedTime != -1)
				{
					radio.seekBar.setProgress(elapsedTime);
					radio.setElapsedTime(TimeFormatter.format(elapsedTime));
				}
				else
				{
					radio.seekBar.setProgress(elapsedTime);
					radio.setElapsedTime("0:00");
				}
				if(radio.audioService.isPlaying())
				{
					// Reschedules itself every second only while playing. Once paused or stopped,
					// updates end until posted again.
					radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
				}
			}
			else
			{
				// Without a seek bar, elapsedTimeView is used for posting, so it must not be null
				// here.
				elapsedTime = radio.audioService.getPosition();
				if(elapsedTime != -1)
				{
					radio.setElapsedTime(TimeFormatter.format(elapsedTime));
				}
				else
				{
					radio.setElapsedTime("0:00");
				}
				if(radio.audioService.isPlaying())
				{
					// Each run posts at most one follow-up, so each outside post starts a single
					// update chain.
					radio.elapsedTimeView.postDelayed(radio.positionUpdater, 1000L);
				}
			}
		}
	}
}
