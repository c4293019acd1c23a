/*
 * When the dialog is cancelled while a track info task exists, it calls cancel(true) on that task,
 * forgets the pending item and task, and removes dialog 3. With no task it does nothing.
 */
package com.mivorio.dev283381.app341671;

import android.content.DialogInterface;

final class ProgressCancelListener2 implements DialogInterface.OnCancelListener {
    final Radio123554 activity;

    ProgressCancelListener2(Radio123554 activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            activity.pendingTrackItem = null;
            activity.trackInfoTask = null;
            activity.removeDialog(3);
        }
    }
}
