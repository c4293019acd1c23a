package com.mivorio.dev283381.app341671;

import android.widget.Toast;

/**
 * A class to handle the error within the main UI thread.
 */
final class SecondTrackInfoErrorRunnable implements Runnable {

    /***************************** Member Variables *****************************/

    final Radio123563 radio;
     
    /**************************** Package Methods *****************************/
    
    SecondTrackInfoErrorRunnable (Radio123563 radio) {
        this.radio = radio;
    }
    
    @Override
    public final void run() {
        
        // Dialog 3 is removed, dropping its saved instance, before the failure toast is shown.
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
