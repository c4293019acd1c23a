/*
 * Marks track info as no longer shown when a dialog is cancelled rather than clicked.
 */
package com.mivorio.dev283381.app341671;

import android.content.DialogInterface;

/**
  * Dialog cancel handler
  */
final class DialogCancelListener22 implements DialogInterface.OnCancelListener {
    /**
     * Activity whose showingTrackInfo flag is cleared.
     */
    Radio123571 radio;

    DialogCancelListener22(Radio123571 radio) {
        this.radio = radio;
    };

    @Override
    public void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
