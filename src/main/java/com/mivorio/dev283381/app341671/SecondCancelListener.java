package com.mivorio.dev283381.app341671;

import android.content.DialogInterface;

/**
 * A class to handle cancelling of the Info dialog.
 */
final class SecondCancelListener implements DialogInterface.OnCancelListener {

    /***************************** Member Variables *****************************/

    final Radio123563 radio;
    
    /**************************** Package Methods *****************************/
    
    SecondCancelListener (Radio123563 radio) {
        this.radio = radio;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog) {
        
        // A cancel clears the flag just as the OK button does, so either way out leaves it false.
        radio.showingTrackInfo = false;
    }
}
