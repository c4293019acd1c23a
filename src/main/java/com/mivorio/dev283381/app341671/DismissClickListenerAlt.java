/*
 * Dialog button handler for Radio123560: any click clears showingTrackInfo, whichever button was
 * pressed.
 */
package com.mivorio.dev283381.app341671;

import android.content.DialogInterface;

final class DismissClickListenerAlt implements DialogInterface.OnClickListener {
    final Radio123560 radio;

    DismissClickListenerAlt(Radio123560 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.radio.showingTrackInfo = false;
    }
}
