/*
 * Run on the Radio123553 activity, it removes dialog 3 and shows a long toast with the
 * unable_to_get_track_info message.
 */
package com.mivorio.dev283381.app341671;

import android.widget.Toast;

final class PostNoTrackError implements Runnable {
    final Radio123553 activity;

    PostNoTrackError(Radio123553 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
