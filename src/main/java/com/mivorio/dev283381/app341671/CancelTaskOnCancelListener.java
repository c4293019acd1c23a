package com.mivorio.dev283381.app341671;

import android.content.DialogInterface;

/**
 * This implements an OnCancelListener that cancels the running async task,
 * then removes the progress dialog.
 */
final class CancelTaskOnCancelListener implements DialogInterface.OnCancelListener {

    final Radio123549 radio; // Outer class reference

    CancelTaskOnCancelListener(final Radio123549 r) { // Constructor
        radio = r; // Outer class reference
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        // With no info task, cancelling does nothing, and this listener does not remove the
        // dialog.
        if (radio.infoTask != null) {
            // cancel(true) may interrupt the worker thread if it is running.
            radio.infoTask.cancel(true); // Cancel the task
            radio.pendingItem = null;
            radio.infoTask = null;
            radio.removeDialog(3); // Remove the dialog
        }
    }
}
