/*
 * Refreshes the playback time and, while the service reports playing, reposts
 * radio.progressUpdater one second later, so the display keeps ticking until playback stops. With
 * a seek bar it updates both the bar and the time text. Without one it updates only the text and
 * posts through the current-time view. A position of -1 shows as "0:00", and nothing happens while
 * radio.audioService is null.
 */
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
	            if (playTime != -1) {
	            	radio.seekBar.setProgress(playTime);
	            	radio.setTimeText(TimeFormatter.format(playTime));
	            } else {
	            	radio.seekBar.setProgress(playTime);
	            	radio.setTimeText("0:00");
	            }

	            if (radio.audioService.isPlaying()) {
		            radio.seekBar.postDelayed(radio.progressUpdater, 1000);
	            }
			}
			// Otherwise, update the current time
			else
			{

            	int playTime = radio.audioService.getPosition();
	            if (playTime != -1)
	            	radio.setTimeText(TimeFormatter.format(playTime));
	            else
	            	radio.setTimeText("0:00");

	            if (radio.audioService.isPlaying())
		            radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000);
			}
		}
    }
}
