/*
 * Clears showingTrackInfo on any button click, whatever the which argument is, so the info dialog
 * is no longer marked as showing.
 */
package com.mivorio.dev283381.app341671;

import android.content.DialogInterface;

final class DialogClickListener2 implements DialogInterface.OnClickListener {
    final Radio123552 radio;

    DialogClickListener2(Radio123552 radio) {
        this.radio = radio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
