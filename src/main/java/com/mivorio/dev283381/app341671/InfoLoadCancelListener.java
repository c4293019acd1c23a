/*
 * When the dialog is cancelled while a track info load is pending, this cancels the load task,
 * clears trackInfoItem and infoLoadTask, and removes dialog 3.
 */
package com.mivorio.dev283381.app341671;

import android.content.DialogInterface;

final class InfoLoadCancelListener implements DialogInterface.OnCancelListener {

    InfoLoadCancelListener(Radio123572 radio)
    {
        this.radio = radio;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog)
    {
        // A null task means nothing is pending, so the cancel does nothing.
        if (radio.infoLoadTask != null)
        {
            radio.infoLoadTask.cancel(true);
            radio.trackInfoItem = null;
            radio.infoLoadTask = null;
            radio.removeDialog(3);
        }
    }
    
    final Radio123572 radio;	
}
