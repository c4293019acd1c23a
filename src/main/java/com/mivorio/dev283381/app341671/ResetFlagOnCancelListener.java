package com.mivorio.dev283381.app341671;

import android.content.DialogInterface;

/**
 * This implements an OnCancelListener that resets the
 * flag indicating that a dialog is being displayed.
 */
final class ResetFlagOnCancelListener implements DialogInterface.OnCancelListener {

    final Radio123549 radio; // Outer class reference

    ResetFlagOnCancelListener(final Radio123549 r) { // Constructor
        radio = r; // Outer class reference
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        // Cancelling the dialog clears the flag that was set when the info dialog was shown.
        radio.infoDialogShown = false;
    }
}
