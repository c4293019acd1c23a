package com.mivorio.dev283381.app341671;

import android.widget.ScrollView;

/**
 * A class to scroll the ScrollView to the saved position.
 */
final class SecondScrollRunnable implements Runnable {

    /***************************** Member Variables *****************************/

    final Radio123563 radio;
    final ScrollView scrollView;
    
    /**************************** Package Methods *****************************/
    
    SecondScrollRunnable (Radio123563 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }
    
    @Override
    public final void run() {
        
        // scrollY is read when this runs, not when it is built. The horizontal offset is always 0.
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
