/*
 * Clears the owner's showingTrackInfo flag when any dialog button is clicked, so it no longer
 * counts as shown.
 */
package com.mivorio.dev283381.app341671;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
   final Radio123546 radio;

   DialogClickListener(Radio123546 radio) {
      this.radio = radio;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.radio.showingTrackInfo = false;
   }
}
