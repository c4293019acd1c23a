/*
 * Clears radio.showingTrackInfo when the dialog this listener is set on is cancelled, for example
 * by the back key.
 */
package com.mivorio.dev283381.app341671;

import android.content.DialogInterface;

final class CancelDismissListener implements DialogInterface.OnCancelListener {
	CancelDismissListener(Radio123567 radio)
	{
		this.radio = radio;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;			
	}
	
	final Radio123567 radio;
}
