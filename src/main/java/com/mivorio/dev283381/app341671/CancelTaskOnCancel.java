/*
 * Cancel handler for the track-info lookup: if a lookup task is pending, it is cancelled and the
 * activity's pending-lookup state is cleared.
 */
package com.mivorio.dev283381.app341671;

import android.content.DialogInterface;

final class CancelTaskOnCancel
    implements android.content.DialogInterface.OnCancelListener
{

    CancelTaskOnCancel(Radio123561 activity)
    {
        radio = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        // With no task pending, the cancel does nothing, and dialog 3 is not touched.
        if(radio.trackInfoTask != null)
        {
            radio.trackInfoTask.cancel(true);
            // Both references are nulled after cancelling, so later checks of trackInfoTask see no
            // lookup running.
            radio.gettingTrackInfo = null;
            radio.trackInfoTask = null;
            radio.removeDialog(3);
        }
    }

    final Radio123561 radio;
}
