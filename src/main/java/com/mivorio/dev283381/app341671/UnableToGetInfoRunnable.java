/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched.
 */
package com.mivorio.dev283381.app341671;

import android.widget.Toast;

final class UnableToGetInfoRunnable implements Runnable {
   final Radio123546 radio;

   UnableToGetInfoRunnable(Radio123546 radio) {
      this.radio = radio;
   }

   @Override
   public final void run() {
      this.radio.removeDialog(3);
      Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
