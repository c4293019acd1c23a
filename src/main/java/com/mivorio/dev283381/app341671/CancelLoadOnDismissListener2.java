/*
 * When the loading dialog is cancelled, it stops any running track-info task with interruption
 * allowed, clears pendingItem and the task, and removes dialog 3. With no task running, it does
 * nothing.
 */
package com.mivorio.dev283381.app341671;

import android.content.DialogInterface;

final class CancelLoadOnDismissListener2 implements DialogInterface.OnCancelListener
{
	final Radio123548 radio;

	CancelLoadOnDismissListener2(Radio123548 parentRadio)
    {
        radio = parentRadio;
    }

	@Override
	public final void onCancel(DialogInterface dialog)
    {
    	if (radio.trackInfoTask != null)
    	{
    		radio.trackInfoTask.cancel(true);
    		radio.pendingItem = null;
    		radio.trackInfoTask = null;
    		// 3: track info loading dialog
    		radio.removeDialog(3);
    	}
    }
}
