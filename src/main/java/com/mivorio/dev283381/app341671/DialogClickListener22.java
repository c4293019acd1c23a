/*
 * Marks track info as no longer shown when any dialog button is pressed; which one is ignored.
 */
package com.mivorio.dev283381.app341671;

import android.content.DialogInterface;

/**
  * Dialog click handler
  */
final class DialogClickListener22 implements DialogInterface.OnClickListener {
    /**
     * Activity whose flag is cleared.
     */
    Radio123571 radio;

    DialogClickListener22(Radio123571 radio) {
        this.radio = radio;
    };

    @Override
    public void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
