/*
 * Clears the radio screen's showingTrackInfo flag when the dialog it is attached to is cancelled,
 * for example by the back key.
 */
package com.mivorio.dev283381.app341671;

import android.content.DialogInterface;

final class LoadCancelListener2 implements DialogInterface.OnCancelListener
{
	final Radio123548 radio;

	LoadCancelListener2(Radio123548 parentRadio)
    {
        radio = parentRadio;
    }

	@Override
	public final void onCancel(DialogInterface dialog)
    {
    	radio.showingTrackInfo = false;
    }
}
