package com.mivorio.dev283381.app341671;

import android.content.DialogInterface;

/**
 * A class to handle clicking of the OK button on the Info dialog.
 */
final class SecondClickListener implements DialogInterface.OnClickListener {

    /***************************** Member Variables *****************************/

    final Radio123563 radio;
    
    /**************************** Package Methods *****************************/
    
    SecondClickListener (Radio123563 radio) {
        this.radio = radio;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        
        // The which argument is ignored, so every button of the Info dialog clears the flag the
        // same way a cancel does.
        radio.showingTrackInfo = false;
    }
}
