/*
 * Whichever button of its dialog is pressed, clears Radio123569.showingTrackInfo, the flag the
 * track info callbacks set before showDialog(2).
 */
package com.mivorio.dev283381.app341671;

import android.content.DialogInterface;

final class OnClickClearFlag implements DialogInterface.OnClickListener {
  final Radio123569 radio;

  OnClickClearFlag(Radio123569 radio123569) {
    radio = radio123569;
  }

  public final void onClick(DialogInterface dialog, int whichButton) {
    radio.showingTrackInfo = false;
  }
}
