/*
 * Clears the activity's showingTrackInfo flag when any button of the attached dialog is clicked.
 */
package com.mivorio.dev283381.app341671;

import android.content.DialogInterface;

final class Radio123564OkListener implements DialogInterface.OnClickListener
{
	final Radio123564 radio;

	Radio123564OkListener(Radio123564 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		radio.showingTrackInfo = false;
	}
}
