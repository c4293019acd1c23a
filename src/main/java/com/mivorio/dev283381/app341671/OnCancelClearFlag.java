/*
 * Clears Radio123569.showingTrackInfo when its dialog is cancelled, the same reset
 * OnClickClearFlag does for a button.
 */
package com.mivorio.dev283381.app341671;

import android.content.DialogInterface;

final class OnCancelClearFlag implements DialogInterface.OnCancelListener {
  final Radio123569 radio;

  OnCancelClearFlag(Radio123569 radio123569) {
    radio = radio123569;
  }

  public final void onCancel(DialogInterface dialogInterface) {
    radio.showingTrackInfo = false;
  }
}
