/*
 * Clears the activity's showingTrackInfo flag when a dialog is cancelled.
 */
package com.mivorio.dev283381.app341671;

import android.content.DialogInterface;

/**
  *	Dialog cancel listener
  */
final class DialogCancelListener3 implements DialogInterface.OnCancelListener {
	/**
	 * Activity whose flag this listener resets.
	 */
	Radio123570 radio;
	
	DialogCancelListener3(Radio123570 radio) {
		this.radio = radio;
	};
	
	@Override
	public void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
};
