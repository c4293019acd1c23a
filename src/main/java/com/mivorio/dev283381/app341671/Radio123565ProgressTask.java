/*
 * Updates the seek bar and elapsed-time text from the audio service, re-posting itself every
 * second only while playing, so it stops on its own once playback halts.
 */
package com.mivorio.dev283381.app341671;

final class Radio123565ProgressTask implements Runnable
{
	final Radio123565 radio;

	Radio123565ProgressTask(Radio123565 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void run()
	{
		if (radio.audioService != null)
		{
			if (radio.seekBar != null)
			{
				int position = radio.audioService.getPosition();
				// A position of -1 is shown as 0:00.
				if (position != -1)
				{
					radio.seekBar.setProgress(position);
					radio.setElapsedTime(TimeFormatter.format(position));
				}
				else
				{
					radio.seekBar.setProgress(position);
					radio.setElapsedTime("0:00");
				}
				if (radio.audioService.isPlaying())
				{
					radio.seekBar.postDelayed(radio.positionUpdater, 1000);
				}
			}
			else
			{
				int position = radio.audioService.getPosition();
				if (position != -1)
				{
					radio.setElapsedTime(TimeFormatter.format(position));
				}
				else
				{
					radio.setElapsedTime("0:00");
				}
				if (radio.audioService.isPlaying())
				{
					// Without a seek bar, the time view hosts the re-post instead.
					radio.currentTimeView.postDelayed(radio.positionUpdater, 1000);
				}
			}
		}
	}
}
