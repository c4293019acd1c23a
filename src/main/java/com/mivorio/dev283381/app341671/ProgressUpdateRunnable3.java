package com.mivorio.dev283381.app341671;

final class ProgressUpdateRunnable3
    implements Runnable
{

    ProgressUpdateRunnable3(Radio123551 radio)
    {
        this.radio = radio;
    }

    /**
     * A position of -1 is shown as "0:00" and is passed to the progress bar unchanged. The
     * runnable reposts itself every 1000 ms only while playing. After a pause or stop, it must be
     * posted again from elsewhere.
     */
    public final void run()
    {
        if(radio.audioService == null)
            return;
        if(radio.progressBar != null)
        {
            int j = radio.audioService.getPosition();
            if(j != -1)
            {
                radio.progressBar.setProgress(j);
                String s1 = Radio123551.formatTime(j);
                Radio123551.setPositionText(radio, s1);
            } else
            {
                radio.progressBar.setProgress(j);
                Radio123551.setPositionText(radio, "0:00");
            }
            if(radio.audioService.isPlaying())
                radio.progressBar.postDelayed(radio.progressUpdater, 1000L);
        } else
        {
            // Without a progress bar, updateState runs on every tick and the repost goes through
            // positionText.
            Radio123551.updateState();
            int i = radio.audioService.getPosition();
            if(i != -1)
            {
                String s = Radio123551.formatTime(i);
                Radio123551.setPositionText(radio, s);
            } else
            {
                Radio123551.setPositionText(radio, "0:00");
            }
            if(radio.audioService.isPlaying())
                radio.positionText.postDelayed(radio.progressUpdater, 1000L);
        }
    }

    final Radio123551 radio;
}
