/*
 * When the loading dialog is cancelled and a track-info task exists, the listener cancels the task
 * with interruption, clears the pending item and the task, and removes dialog 3.
 */
package com.mivorio.dev283381.app341671;

import android.content.DialogInterface;

final class CancelLoadListener
implements android.content.DialogInterface.OnCancelListener
{
	CancelLoadListener(Radio123556 radio)
	{
		this.radio = radio;
	}

	final Radio123556 radio;
	@Override
	public void onCancel(DialogInterface dialog)
	{
		if(radio.trackInfoTask != null)
		{
			radio.trackInfoTask.cancel(true);
			radio.pendingTrackInfoItem = null;
			radio.trackInfoTask = null;
			radio.removeDialog(3);
		}
	}
}
