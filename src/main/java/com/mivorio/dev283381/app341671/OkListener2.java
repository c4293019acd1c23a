/*
 * Clears the Radio123554 activity's showingTrackInfo flag when the attached dialog button is
 * clicked, whatever the button index.
 */
package com.mivorio.dev283381.app341671;

import android.content.DialogInterface;

final class OkListener2 implements DialogInterface.OnClickListener {
    final Radio123554 activity;

    OkListener2(Radio123554 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
