/*
 * When the pending track info task exists, cancels it with interruption, clears the task and item
 * and removes dialog 3; with no task it does nothing.
 */
package com.mivorio.dev283381.app341671;

import android.content.DialogInterface;

final class TaskCancelListener implements DialogInterface.OnCancelListener {
   final Radio123546 radio;

   TaskCancelListener(Radio123546 radio) {
      this.radio = radio;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      if(this.radio.trackInfoTask != null) {
         this.radio.trackInfoTask.cancel(true);
         this.radio.trackItem = null;
         this.radio.trackInfoTask = null;
         this.radio.removeDialog(3);
      }
   }
}
