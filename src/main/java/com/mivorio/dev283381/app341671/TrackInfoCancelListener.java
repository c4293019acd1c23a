/*
 * Cancelling the dialog it listens to clears radio.showingTrackInfo and changes nothing else.
 */
package com.mivorio.dev283381.app341671;

import android.content.DialogInterface;

final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {

    TrackInfoCancelListener(Radio123572 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        radio.showingTrackInfo = false;
    }

    final Radio123572 radio;	
}
