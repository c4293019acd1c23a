/*
 * Cancelling the progress dialog interrupts the running lookup, forgets the item being fetched and
 * removes dialog 3 so it is rebuilt next time; with no task, nothing happens.
 */
package com.mivorio.dev283381.app341671;

import android.content.DialogInterface;

/** Cancelling Radio123555's progress dialog cancels the track info lookup. */
final class Radio123555TaskCancelListener implements DialogInterface.OnCancelListener {
    final Radio123555 radio;

    Radio123555TaskCancelListener(Radio123555 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (radio.loadTask != null) {
            radio.loadTask.cancel(true);
            radio.gettingTrackInfo = null;
            radio.loadTask = null;
            radio.removeDialog(3);
        }
    }
}
