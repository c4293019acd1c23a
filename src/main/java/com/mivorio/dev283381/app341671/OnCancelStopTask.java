/*
 * When a dialog is cancelled, cancels Radio123569's trackLoadTask with interruption, clears the
 * task and pendingTrackItem, and removes dialog 3.
 */
package com.mivorio.dev283381.app341671;

import android.content.DialogInterface;

//Listens for dialogs being cancelled and stops the results task
final class OnCancelStopTask implements DialogInterface.OnCancelListener {
  final Radio123569 radio;

  OnCancelStopTask(Radio123569 radio123569) {
    radio = radio123569;
  }

  public final void onCancel(DialogInterface dialogInterface) {
    // With no task pending, nothing happens, and not even dialog 3 is removed.
    if (radio.trackLoadTask != null) {
      radio.trackLoadTask.cancel(true);
      radio.pendingTrackItem = null;
      radio.trackLoadTask = null;
      //
      radio.removeDialog(3);
    }
  }
}
