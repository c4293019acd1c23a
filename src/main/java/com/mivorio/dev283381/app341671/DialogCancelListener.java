/*
 * Clears the owner's showingTrackInfo flag when the dialog is cancelled, so it no longer counts as
 * shown.
 */
package com.mivorio.dev283381.app341671;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
   final Radio123546 radio;

   DialogCancelListener(Radio123546 radio) {
      this.radio = radio;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      this.radio.showingTrackInfo = false;
   }
}
