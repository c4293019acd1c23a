/*
 * Does nothing when no track info task is set. Otherwise it cancels the task with interruption
 * allowed, clears the pending item and the task reference, and removes dialog 3.
 */
package com.mivorio.dev283381.app341671;

import android.content.DialogInterface;

/** Cancelling Radio123558's progress dialog stops the running track info task. */
final class PendingCancelListener implements DialogInterface.OnCancelListener {
   final Radio123558 radio;

   PendingCancelListener(Radio123558 radio) {
      this.radio = radio;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      if(this.radio.trackInfoTask != null) {
         this.radio.trackInfoTask.cancel(true);
         Radio123558.clearPendingTrackItem(this.radio);
         Radio123558.clearTrackInfoTask(this.radio);
         this.radio.removeDialog(3);
      }
   }
}
