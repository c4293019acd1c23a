package com.mivorio.dev283381.app341671;

import android.widget.TextView;

/**
 * Class to blink the current time view.
 */
final class SecondBlinkRunnable2 implements Runnable {
    
    /***************************** Member Variables *****************************/
    
    final Radio123563 radio;

    /***************************** Package Methods *****************************/

    SecondBlinkRunnable2 (Radio123563 radio) {
        this.radio = radio;
    }
    
    @Override
    public final void run() {
        if (radio.timeCurrentView != null) {
            // trackInfoPending is the blink phase here. Each run shows or hides the time view, then
            // flips the flag, so two runs make one blink. Nothing happens without the view.
            if (radio.trackInfoPending == true) {
                radio.timeCurrentView.setVisibility(TextView.VISIBLE);
            } else {
                radio.timeCurrentView.setVisibility(TextView.INVISIBLE);;
            }
    
            radio.trackInfoPending = !radio.trackInfoPending;
        }
    }
}
