/*
 * Clears the activity's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled.
 */
package com.mivorio.dev283381.app341671;

import android.content.DialogInterface;

final class Radio123565CancelListener implements DialogInterface.OnCancelListener
{
	final Radio123565 radio;

	Radio123565CancelListener(Radio123565 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		radio.showingTrackInfo = false;
	}
}
