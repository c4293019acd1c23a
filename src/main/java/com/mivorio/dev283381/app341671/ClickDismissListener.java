/*
 * Clears radio.showingTrackInfo when any button of its dialog is clicked; the which argument is
 * not checked.
 */
package com.mivorio.dev283381.app341671;

import android.content.DialogInterface;

final class ClickDismissListener implements DialogInterface.OnClickListener {
	ClickDismissListener(Radio123567 radio)
	{
		this.radio = radio;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;			
	}	
	
	final Radio123567 radio;
}
