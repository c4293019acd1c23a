/*
 * Pressing OK only clears the flag that marks the track info dialog as showing; AlertDialog
 * buttons dismiss the dialog on their own.
 */
package com.mivorio.dev283381.app341671;

import android.content.DialogInterface;

/** OK on Radio123555's track info dialog. */
final class Radio123555DialogClickListener implements DialogInterface.OnClickListener {
    final Radio123555 radio;

    Radio123555DialogClickListener(Radio123555 radio) {
        this.radio = radio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
