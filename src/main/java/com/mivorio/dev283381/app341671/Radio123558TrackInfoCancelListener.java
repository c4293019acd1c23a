/*
 * The dialog argument is not read; only the activity's showingTrackInfo flag is set to false, and
 * the other trackInfo fields keep their values.
 */
package com.mivorio.dev283381.app341671;

import android.content.DialogInterface;

/** Cancelling Radio123558's track info dialog clears showingTrackInfo, as OK does. */
final class Radio123558TrackInfoCancelListener implements DialogInterface.OnCancelListener {
   final Radio123558 radio;

   Radio123558TrackInfoCancelListener(Radio123558 radio) {
      this.radio = radio;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      this.radio.showingTrackInfo = false;
   }
}
