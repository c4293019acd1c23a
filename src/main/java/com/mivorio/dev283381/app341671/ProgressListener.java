/*
 * On each run, toggles the visibility of Radio123554's currentTimeView, reading and inverting the
 * pendingRestore flag it shares with the activity.
 */
package com.mivorio.dev283381.app341671;

import android.view.View;

final class ProgressListener implements Runnable {
    final Radio123554 activity;

    ProgressListener(Radio123554 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // While the view is null nothing happens, and the flag is not flipped either.
        if (activity.currentTimeView == null) {
            return;
        }
        if (activity.pendingRestore) {
            activity.currentTimeView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the view's space in the layout, so the surrounding views do not
            // shift while it blinks.
            activity.currentTimeView.setVisibility(View.INVISIBLE);
        }
        // Flipping after each run makes repeated runs show and hide the view in turn.
        activity.pendingRestore = !activity.pendingRestore;
    }
}
