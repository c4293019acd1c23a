/*
 * Closes dialog 3, then shows the unable_to_get_track_info string as a long toast with the
 * activity as context.
 */
package com.mivorio.dev283381.app341671;

import android.widget.Toast;

/**
  * Error toast handler	
  */
final class ErrorToastRunnable2 implements Runnable {
    Radio123571 radio;
    
    ErrorToastRunnable2(Radio123571 radio) {
        this.radio = radio;
	};
    
	@Override
	public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
