/*
 * Clears showingTrackInfo when any button of its dialog is clicked, whichever button it is.
 */
package com.mivorio.dev283381.app341671;

import android.content.DialogInterface;

final class DialogOkListener
implements android.content.DialogInterface.OnClickListener
{
	DialogOkListener(Radio123556 radio)
	{
		this.radio = radio;
	}

	final Radio123556 radio;
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		radio.showingTrackInfo = false;
	}
}
