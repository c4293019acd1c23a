/*
 * Clears the Radio123553 activity's showingTrackInfo flag when the attached dialog button is
 * clicked, whatever the button index.
 */
package com.mivorio.dev283381.app341671;

import android.content.DialogInterface;

final class OkListener implements DialogInterface.OnClickListener {
    final Radio123553 activity;

    OkListener(Radio123553 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
