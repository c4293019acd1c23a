/*
 * Unlike IoErrorRunnable, it leaves the track info task and pending item as they are; it only
 * removes dialog 3 and shows a long toast.
 */
package com.mivorio.dev283381.app341671;

import android.widget.Toast;

/** With no item to query, Radio123558 closes dialog 3 and says no info is available. */
final class NoTrackRunnable implements Runnable {
   final Radio123558 radio;

   NoTrackRunnable(Radio123558 radio) {
      this.radio = radio;
   }

   @Override
   public final void run() {
      this.radio.removeDialog(3);
      Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
