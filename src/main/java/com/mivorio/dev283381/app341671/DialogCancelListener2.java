/*
 * Clears the activity's showingTrackInfo flag whenever the dialog it is attached to is cancelled.
 */
package com.mivorio.dev283381.app341671;

import android.content.DialogInterface;

final class DialogCancelListener2
implements android.content.DialogInterface.OnCancelListener
{
	DialogCancelListener2(Radio123556 radio)
	{
		this.radio = radio;
	}

	final Radio123556 radio;
	@Override
	public void onCancel(DialogInterface dialog)
	{
		radio.showingTrackInfo = false;
	}
}
