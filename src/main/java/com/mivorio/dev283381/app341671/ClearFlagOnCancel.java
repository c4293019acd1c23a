/*
 * Cancel listener that only lowers the activity's showingTrackInfo flag, so a cancelled dialog no
 * longer counts as showing.
 */
package com.mivorio.dev283381.app341671;

import android.content.DialogInterface;

final class ClearFlagOnCancel
    implements android.content.DialogInterface.OnCancelListener
{

    ClearFlagOnCancel(Radio123561 activity)
    {
        radio = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        radio.showingTrackInfo = false;
    }

    final Radio123561 radio;
}
