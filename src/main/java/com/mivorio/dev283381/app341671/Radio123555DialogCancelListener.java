/*
 * Backing out of the track info dialog only clears the flag that marks it as showing; the dialog
 * itself closes through the platform.
 */
package com.mivorio.dev283381.app341671;

import android.content.DialogInterface;

/** Back on Radio123555's track info dialog. */
final class Radio123555DialogCancelListener implements DialogInterface.OnCancelListener {
    final Radio123555 radio;

    Radio123555DialogCancelListener(Radio123555 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
