/*
 * Neither the dialog nor the button index is read, so any button routed here has the same effect,
 * and the trackInfo fields keep their values.
 */
package com.mivorio.dev283381.app341671;

import android.content.DialogInterface;

/** OK on Radio123558's track info dialog clears showingTrackInfo. */
final class Radio123558TrackInfoOkListener implements DialogInterface.OnClickListener {
   final Radio123558 radio;

   Radio123558TrackInfoOkListener(Radio123558 radio) {
      this.radio = radio;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.radio.showingTrackInfo = false;
   }
}
