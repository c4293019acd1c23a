/*
 * Clears the Radio123554 activity's showingTrackInfo flag when the dialog it is attached to is
 * cancelled.
 */
package com.mivorio.dev283381.app341671;

import android.content.DialogInterface;

final class CancelListener2 implements DialogInterface.OnCancelListener {
    final Radio123554 activity;

    CancelListener2(Radio123554 activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
