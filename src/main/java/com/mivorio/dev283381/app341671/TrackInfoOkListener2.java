/*
 * Ignores which button was pressed and the dialog passed in, and only resets the flag on the
 * screen it was built with.
 */
package com.mivorio.dev283381.app341671;

import android.content.DialogInterface;

/** Any button of Radio123573's track info dialog clears showingTrackInfo. */
final class TrackInfoOkListener2 implements DialogInterface.OnClickListener {
    final Radio123573 radio;

    TrackInfoOkListener2(Radio123573 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
