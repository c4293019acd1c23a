/*
 * When the progress dialog is cancelled, drops Radio123573's pending task and track item and
 * removes dialog 3, so that dialog is created anew the next time it is shown.
 */
package com.mivorio.dev283381.app341671;

import android.content.DialogInterface;

/** Cancelling Radio123573's progress dialog 3 cancels the pending info task, if any. */
final class ProgressCancelListener4 implements DialogInterface.OnCancelListener {
    final Radio123573 radio;

    ProgressCancelListener4(Radio123573 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (radio.pendingItemTask != null) {
            // cancel(true) may interrupt the running task. With no pending task nothing happens,
            // and dialog 3 is not removed.
            radio.pendingItemTask.cancel(true);
            radio.pendingTrackItem = null;
            radio.pendingItemTask = null;
            radio.removeDialog(3);
        }
    }
}
