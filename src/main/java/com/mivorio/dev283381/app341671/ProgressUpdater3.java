/*
 * Refreshes the position display for Radio123561: it reads the playback position from the audio
 * service, writes it to the seek bar and the time text, and posts radio.positionUpdater again
 * after one second while playback goes on.
 */
package com.mivorio.dev283381.app341671;

final class ProgressUpdater3
    implements Runnable
{

    ProgressUpdater3(Radio123561 activity)
    {
        radio = activity;
    }

    @Override
    public final void run()
    {
		// With no service, nothing is updated and nothing is reposted, so the one-second chain
		// ends here.
		if (radio.audioService == null)
			return;
		else {
			if (radio.seekBar != null) {
                int i = radio.audioService.getPosition();
                // A position of -1 is treated as unknown, and the text falls back to "0:00".
                if (i != -1) {
                    radio.seekBar.setProgress(i);
                    radio.setTimeText(TimeFormatter.format(i));
                } else {
                    radio.seekBar.setProgress(i);
                    radio.setTimeText("0:00");
                }
                // Reposting only while isPlaying() ends the loop on pause or stop; restarting
                // needs a new post from elsewhere.
                if (radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
			} else {
                int j;
                j = radio.audioService.getPosition();
                if (j != -1) {
                    radio.setTimeText(TimeFormatter.format(j));
                } else {
                    radio.setTimeText("0:00");
                }
                if(radio.audioService.isPlaying())
                    radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000L);
			}
		}
    }

    final Radio123561 radio;
}
