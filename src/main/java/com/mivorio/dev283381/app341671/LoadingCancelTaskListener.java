/*
 * When the loading dialog is cancelled, this cancels the running track-info task with
 * interruption. It then clears the pending item and the task reference and removes dialog 3.
 */
package com.mivorio.dev283381.app341671;

import android.content.DialogInterface;

final class LoadingCancelTaskListener
    implements android.content.DialogInterface.OnCancelListener
{

    LoadingCancelTaskListener(Radio123550 radio)
    {
        this.radio = radio;
    }

    public final void onCancel(DialogInterface dialoginterface)
    {
        // With no task running, nothing is cleared and dialog 3 is not removed.
        if(radio.trackInfoTask != null)
        {
            radio.trackInfoTask.cancel(true);
            radio.trackInfoItem = null;
            radio.trackInfoTask = null;
            radio.removeDialog(3);
        }
    }

    final Radio123550 radio;
}
