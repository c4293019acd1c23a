/*
 * On cancelling the dialog, cancels a pending info task with interruption allowed, clears its
 * state and removes dialog 3; with no task, nothing happens.
 */
package com.mivorio.dev283381.app341671;

import android.content.DialogInterface;

final class Radio123565DownloadCancelListener implements DialogInterface.OnCancelListener
{
	final Radio123565 radio;

	Radio123565DownloadCancelListener(Radio123565 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		if (radio.infoTask != null)
		{
			radio.infoTask.cancel(true);
			radio.trackInfoItem = null;
			radio.infoTask = null;
			radio.removeDialog(3);
		}
	}
}
