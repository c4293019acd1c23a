package com.mivorio.dev283381.app341671;

import android.content.DialogInterface;

/**
 * A class to handle cancelling of the metadata loading task.
 */
final class FirstCancelTaskListener implements DialogInterface.OnCancelListener {

    /***************************** Member Variables *****************************/

    final Radio123562 radio;
    
    /**************************** Package Methods *****************************/
    
    FirstCancelTaskListener (Radio123562 radio) {
        this.radio = radio;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog) {
        
        // --- Handle cancelling the task ---
        if (radio.trackInfoTask != null) {
            // This runs only when a task exists, and cancel(true) may interrupt its thread. The
            // info state is then refreshed and dialog 3 removed.
            radio.trackInfoTask.cancel(true);
            radio.gettingTrackInfo = null;
            radio.trackInfoTask = null;
            radio.removeDialog(3);
        }
    }
}
