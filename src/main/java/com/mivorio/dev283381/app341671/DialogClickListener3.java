/*
 * Clears showingTrackInfo on any dialog button press, whatever its index.
 */
package com.mivorio.dev283381.app341671;

import android.content.DialogInterface;

/**
  * Dialog click listener
  */
final class DialogClickListener3 implements DialogInterface.OnClickListener {
	/**
	 * Activity whose flag is reset here.
	 */
	Radio123570 radio;
	
	DialogClickListener3(Radio123570 radio) {
		this.radio = radio;
	};
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}
};
