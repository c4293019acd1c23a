/*
 * Drives the position display for Radio123572. It reads the service position, updates the seek bar
 * if present and the time text through setTimeText, and reposts radio.progressUpdater every 1000
 * ms while the service is playing.
 */
package com.mivorio.dev283381.app341671;

final class PositionUpdateRunnable2 implements Runnable {

	PositionUpdateRunnable2(Radio123572 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        // No audio service means no update and no repost, which ends the cycle.
        if (radio.audioService != null)
        {
            if (radio.seekBar != null)
            {
                int pos = radio.audioService.getPosition();
                // A position of -1 is shown as 0:00 instead of going through TimeFormatter.
                if (pos != -1)
                {
                    radio.seekBar.setProgress(pos);
                    radio.setTimeText(TimeFormatter.format(pos));
                }
                else
                {
                    radio.seekBar.setProgress(pos);
                    radio.setTimeText("0:00");   
                }
                
                // Schedule the next update while playing.
                if (radio.audioService.isPlaying())
                {
                    // The chain continues only while playing. After a pause or stop, it has to be
                    // posted again from elsewhere to resume.
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
                }
            }
            else
            {
                int pos = radio.audioService.getPosition();
                if (pos != -1)
                {
                    radio.setTimeText(TimeFormatter.format(pos));
                }
                else
                {
                    radio.setTimeText("0:00");
                }
                
                // Schedule the next update while playing.
                if (radio.audioService.isPlaying())
                {
                    // Without a seek bar, the repost is made on the time text view instead.
                    radio.timeText.postDelayed(radio.progressUpdater, 1000L);
                }
            }  
        }
    }

	
    final Radio123572 radio;
}
