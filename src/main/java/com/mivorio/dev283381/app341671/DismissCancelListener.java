/*
 * Clears showingTrackInfo when the dialog is cancelled, for example by pressing back, matching the
 * click path in DialogClickListener2.
 */
package com.mivorio.dev283381.app341671;

import android.content.DialogInterface;

final class DismissCancelListener implements DialogInterface.OnCancelListener {
    final Radio123552 radio;

    DismissCancelListener(Radio123552 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
