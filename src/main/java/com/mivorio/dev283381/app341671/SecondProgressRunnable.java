package com.mivorio.dev283381.app341671;

/**
 * A class to update the position of the playing audio.
 */
final class SecondProgressRunnable implements Runnable {

    /***************************** Member Variables *****************************/

    final Radio123563 radio;
    
    /**************************** Package Methods *****************************/
    
    SecondProgressRunnable (Radio123563 radio) {
        this.radio = radio;
    }
    
    @Override
    public final void run() {
        
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                final int position = radio.audioService.getPosition();
                // A position of -1 means none, and the time then shows 0:00.
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText(TimeFormatter.format(position));
                } else {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText("0:00");
                }
    
                if (radio.audioService.isPlaying() == true) {
                    // This reschedules every 1000 ms only while playing. After a pause or stop,
                    // updates end until positionUpdater is posted again.
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000);
                }
            } else {
                
                // With no seek bar, timeCurrentView posts the next update, so it must not be null
                // while playing.
                // --- Update the status ---
                final int position = radio.audioService.getPosition();
                if (position != -1) {
                    radio.setTimeText(TimeFormatter.format(position));
                } else {
                    radio.setTimeText("0:00");
                }
    
                if (radio.audioService.isPlaying() == true) {
                    radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000);
                }
            }
        }
    }
}
