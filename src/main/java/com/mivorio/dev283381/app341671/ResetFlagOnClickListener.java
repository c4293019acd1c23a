package com.mivorio.dev283381.app341671;

import android.content.DialogInterface;

/**
 * This implements an OnClickListener that resets the
 * flag indicating that a dialog is being displayed.
 */
final class ResetFlagOnClickListener implements DialogInterface.OnClickListener {

    final Radio123549 radio; // Outer class reference

    ResetFlagOnClickListener(final Radio123549 r) { // Constructor
        radio = r;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // Any button clears the flag, whatever the value of which.
        radio.infoDialogShown = false;
    }
}
