/*
 * On cancelling the dialog, cancels a pending track-info task with interruption allowed, clears
 * its state and removes dialog 3; with no task, nothing happens.
 */
package com.mivorio.dev283381.app341671;

import android.content.DialogInterface;

final class Radio123564DownloadCancelListener implements DialogInterface.OnCancelListener
{
	final Radio123564 radio;

	Radio123564DownloadCancelListener(Radio123564 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		if (radio.trackInfoTask != null)
		{
			radio.trackInfoTask.cancel(true);
			radio.trackInfoItem = null;
			radio.trackInfoTask = null;
			radio.removeDialog(3);
		}
	}
}
