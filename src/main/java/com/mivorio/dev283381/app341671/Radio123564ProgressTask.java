/*
 * Updates the seek bar and elapsed-time text from the audio service, re-posting itself every
 * second only while playing, so it stops on its own once playback halts.
 */
package com.mivorio.dev283381.app341671;

final class Radio123564ProgressTask implements Runnable
{
	final Radio123564 radio;

	Radio123564ProgressTask(Radio123564 radio)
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
					radio.setTimeText(TimeFormatter.format(position));
				}
				else
				{
					radio.seekBar.setProgress(position);
					radio.setTimeText("0:00");
				}
				if (radio.audioService.isPlaying())
				{
					radio.seekBar.postDelayed(radio.progressTask, 1000);
				}
			}
			else
			{
				int position = radio.audioService.getPosition();
				if (position != -1)
				{
					radio.setTimeText(TimeFormatter.format(position));
				}
				else
				{
					radio.setTimeText("0:00");
				}
				if (radio.audioService.isPlaying())
				{
					// Without a seek bar, the time view hosts the re-post instead.
					radio.timeCurrentView.postDelayed(radio.progressTask, 1000);
				}
			}
		}
	}
}
