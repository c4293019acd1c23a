/*
 * Holds the screen it was built for and writes only that screen's showingTrackInfo flag; closing
 * the dialog is left to the dialog's own cancel handling.
 */
package com.mivorio.dev283381.app341671;

import android.content.DialogInterface;

/** Cancelling Radio123573's track info dialog clears showingTrackInfo, as a button does. */
final class TrackInfoCancelListener2 implements DialogInterface.OnCancelListener {
    final Radio123573 radio;

    TrackInfoCancelListener2(Radio123573 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
