/*
 * Click listener that lowers showingTrackInfo for any button pressed; the button index i is
 * ignored.
 */
package com.mivorio.dev283381.app341671;

import android.content.DialogInterface;

final class ClearFlagOnClick
    implements android.content.DialogInterface.OnClickListener
{

    ClearFlagOnClick(Radio123561 activity)
    {
        radio = activity;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        radio.showingTrackInfo = false;
    }

    final Radio123561 radio;
}
