/*
 * Closes dialog 3 and shows the unable_to_get_track_info string in a long toast, using the
 * activity as context.
 */
package com.mivorio.dev283381.app341671;

import android.widget.Toast;

/**
  * Error toast runnable
  */
final class ErrorToastRunnable implements Runnable {
	Radio123570 radio;
    
    ErrorToastRunnable(Radio123570 radio) {
        this.radio = radio;
	};
    
    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
