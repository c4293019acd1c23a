/*
 * On cancel of its dialog, resets the activity's showingTrackInfo flag to false, and does nothing
 * else.
 */
package com.mivorio.dev283381.app341671;

import android.content.DialogInterface;

final class DialogCancelListenerAlt
implements android.content.DialogInterface.OnCancelListener
{

	DialogCancelListenerAlt(Radio123557 radio)
	{
		this.radio = radio;
	}

	final Radio123557 radio;

	@Override
	public void onCancel(DialogInterface dialog)
	{
		radio.showingTrackInfo = false;
	}
}
