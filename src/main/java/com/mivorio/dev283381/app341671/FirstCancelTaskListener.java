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
        if (radio.loadTask != null) {
            // This runs only when a task exists, and cancel(true) may interrupt its thread. The
            // info state is then refreshed and dialog 3 removed.
            radio.loadTask.cancel(true);
            radio.updateTrackInfoState();
            radio.createTrackInfoDialog();
            radio.removeDialog(3);
        }
    }
}
