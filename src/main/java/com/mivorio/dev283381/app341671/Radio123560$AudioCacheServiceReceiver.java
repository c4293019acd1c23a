/*
 * Receives cache broadcasts that the activity registers in onStart and unregisters in onStop;
 * onReceive takes no action on any of them.
 */
package com.mivorio.dev283381.app341671;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio123560$AudioCacheServiceReceiver
	extends BroadcastReceiver
{
	Radio123560 activity;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		final Radio123560 activity = this.activity;
		// Nothing to handle
	}
}
