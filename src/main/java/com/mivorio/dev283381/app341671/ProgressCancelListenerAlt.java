/*
 * Cancel handler that clears Radio123560's showingTrackInfo flag whenever the dialog is cancelled.
 */
package com.mivorio.dev283381.app341671;

import android.content.DialogInterface;

final class ProgressCancelListenerAlt implements DialogInterface.OnCancelListener {
    final Radio123560 radio;

    ProgressCancelListenerAlt(Radio123560 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
