/*
 * Stops an in-flight info task when its dialog is cancelled. It interrupts the task if it is
 * running, clears pendingTrack and infoTask, and closes dialog 3.
 */
package com.mivorio.dev283381.app341671;

import android.content.DialogInterface;

/**
  * Info loader cancel handler
  */
final class LoadCancelListener22 implements DialogInterface.OnCancelListener {
    Radio123571 radio;

    LoadCancelListener22(Radio123571 radio) {
        this.radio = radio;
    };

    @Override
    public void onCancel(DialogInterface dialog) {
        // With no task, nothing happens.
        if (radio.infoTask != null) {
            radio.infoTask.cancel(true);
            radio.pendingTrack = null;
            radio.infoTask = null;
            radio.removeDialog(3);
        }
    }
}
