/*
 * When the dialog is cancelled while a track info task exists, it calls cancel(true) on that task,
 * forgets the item and task, and removes dialog 3. With no task it does nothing.
 */
package com.mivorio.dev283381.app341671;

import android.content.DialogInterface;

final class ProgressCancelListener implements DialogInterface.OnCancelListener {
    final Radio123553 activity;

    ProgressCancelListener(Radio123553 activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            activity.trackInfoItem = null;
            activity.trackInfoTask = null;
            activity.removeDialog(3);
        }
    }
}
