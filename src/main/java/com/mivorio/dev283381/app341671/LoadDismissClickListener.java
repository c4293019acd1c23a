/*
 * Clears the radio screen's showingTrackInfo flag when any button of the dialog it is attached to
 * is clicked; the button id is ignored.
 */
package com.mivorio.dev283381.app341671;

import android.content.DialogInterface;

final class LoadDismissClickListener implements android.content.DialogInterface.OnClickListener
{
	final Radio123547 radio;

	LoadDismissClickListener(Radio123547 parentRadio)
    {
        radio = parentRadio;
    }
	
	@Override
	public final void onClick(DialogInterface dialog, int button)
    {
    	radio.showingTrackInfo = false;
    }
}
