/*
 * Receiver the activity registers in onStart for audio-cache download, delete and status-change
 * broadcasts, and unregisters in onStop.
 */
package com.mivorio.dev283381.app341671;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio123561$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Radio123561 radio;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Cache broadcasts need no handling here.
	}
}
