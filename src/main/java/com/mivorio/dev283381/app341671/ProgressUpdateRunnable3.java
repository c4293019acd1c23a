/*
 * One progress tick. It reads the player position, updates the seek bar if present and the time
 * text, and reposts itself after one second while the player is playing. The loop ends by itself
 * once playback stops or the service is gone.
 */
package com.mivorio.dev283381.app341671;

final class ProgressUpdateRunnable3
    implements Runnable
{

    ProgressUpdateRunnable3(Radio123551 radio)
    {
        this.radio = radio;
    }

    public final void run()
    {
        // Returning here also skips the repost, which stops the loop.
        if(radio.audioService == null)
            return;
        if(radio.seekBar != null)
        {
            int j = radio.audioService.getPosition();
            // A position of -1 shows 0:00, while the seek bar still receives -1 as its progress.
            if(j != -1)
            {
                radio.seekBar.setProgress(j);
                String s1 = TimeFormatter.format(j);
                radio.setTimeText(s1);
            } else
            {
                radio.seekBar.setProgress(j);
                radio.setTimeText("0:00");
            }
            // Reposted through the seek bar only while playing; a paused player needs someone else
            // to restart the loop.
            if(radio.audioService.isPlaying())
                radio.seekBar.postDelayed(radio.progressRunnable, 1000L);
        } else
        {
            // Without a progress bar, only the time text is updated and the repost goes through
            // timeCurrentView.
            int i = radio.audioService.getPosition();
            if(i != -1)
            {
                String s = TimeFormatter.format(i);
                radio.setTimeText(s);
            } else
            {
                radio.setTimeText("0:00");
            }
            // timeCurrentView is dereferenced here while playing, so it must be non-null whenever
            // seekBar is null.
            if(radio.audioService.isPlaying())
                radio.timeCurrentView.postDelayed(radio.progressRunnable, 1000L);
        }
    }

    final Radio123551 radio;
}
