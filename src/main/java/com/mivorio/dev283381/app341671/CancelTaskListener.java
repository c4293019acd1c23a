/*
 * When its dialog is cancelled, cancels any running track-info task with interruption, clears the
 * pending item and task, and removes dialog 3.
 */
package com.mivorio.dev283381.app341671;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {
    final Radio123552 radio;

    CancelTaskListener(Radio123552 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The info callbacks null trackInfoTask when a lookup completes, so a cancel that arrives
        // afterwards does nothing.
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            radio.trackInfoItem = null;
            radio.trackInfoTask = null;
            radio.removeDialog(3);
        }
    }
}
