/*
 * When the loading dialog is cancelled, this stops any running track-info task with interruption.
 * It then clears pendingItem and the task reference and removes dialog 3.
 */
package com.mivorio.dev283381.app341671;

import android.content.DialogInterface;

final class StreamLoadingCancelTaskListener
    implements android.content.DialogInterface.OnCancelListener
{

    StreamLoadingCancelTaskListener(Radio123551 radio123551)
    {
        radio = radio123551;
    }

    public final void onCancel(DialogInterface dialoginterface)
    {
        // Without a task, the call does nothing: pendingItem is kept and dialog 3 is not removed.
        if(radio.trackInfoTask != null)
        {
            radio.trackInfoTask.cancel(true);
            radio.pendingItem = null;
            radio.trackInfoTask = null;
            radio.removeDialog(3);
        }
    }

    final Radio123551 radio;
}
