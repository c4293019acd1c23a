/*
 * Removes dialog 3, then shows a long toast from R.string.unable_to_get_track_info, using the
 * Radio123569 activity as its Context.
 */
package com.mivorio.dev283381.app341671;

import android.content.Context;
import android.widget.Toast;

final class UnableToGetTrackInfoRunnable implements Runnable {
  final Radio123569 radio;

  UnableToGetTrackInfoRunnable(Radio123569 radio12356919) {
    radio = radio12356919;
  }

  public final void run() {
    radio.removeDialog(3);
    //Show error
    Context context = radio;
    // The loading dialog is closed first.
    Toast.makeText(context, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
