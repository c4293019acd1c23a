/*
 * On cancel, if a track-info task exists, calls cancel(true) on it, clears the pending item and
 * task reference, and removes dialog 3; otherwise it does nothing.
 */
package com.mivorio.dev283381.app341671;

import android.content.DialogInterface;

final class TaskCancelListener2 implements DialogInterface.OnCancelListener {
    final Radio123559 radio;

    TaskCancelListener2(Radio123559 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.radio.trackInfoTask != null) {
            this.radio.trackInfoTask.cancel(true);
            this.radio.pendingTrackItem = null;
            this.radio.trackInfoTask = null;
            this.radio.removeDialog(3);
        }
    }
}
