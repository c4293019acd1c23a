/*
 * Clears radio.showingTrackInfo on a click of any dialog button; which button was pressed is
 * ignored.
 */
package com.mivorio.dev283381.app341671;

import android.content.DialogInterface;

final class StreamClickDismissListener implements DialogInterface.OnClickListener {
	StreamClickDismissListener(Radio123568 radio)
	{		
		this.radio = radio;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;			
	}	
	
	final Radio123568 radio;
}
