/*
 * Clears the Radio123553 activity's showingTrackInfo flag when the dialog it is attached to is
 * cancelled.
 */
package com.mivorio.dev283381.app341671;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {
    final Radio123553 activity;

    CancelListener(Radio123553 activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
