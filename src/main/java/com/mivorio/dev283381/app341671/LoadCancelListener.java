/*
 * Clears the radio screen's showingTrackInfo flag when the dialog it is attached to is cancelled,
 * for example by the back key.
 */
package com.mivorio.dev283381.app341671;

import android.content.DialogInterface;

final class LoadCancelListener implements DialogInterface.OnCancelListener
{
	final Radio123547 radio;

	LoadCancelListener(Radio123547 parentRadio)
    {
        radio = parentRadio;
    }
	
	@Override
	public final void onCancel(DialogInterface dialog)
    {
    	radio.showingTrackInfo = false;
    }
}
