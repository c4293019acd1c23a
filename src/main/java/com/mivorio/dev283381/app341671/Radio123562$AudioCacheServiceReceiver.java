/*
 * Registered by Radio123562.onStart for the cache's DOWNLOADED, DELETED and STATUS_CHANGE
 * broadcasts and unregistered in onStop; onStart fills the radio field after the no-argument
 * constructor.
 */
package com.mivorio.dev283381.app341671;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Holds a Radio123562 reference but does nothing with any broadcast.
 */
public class Radio123562$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Radio123562 radio;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Cache broadcasts need no handling here.
	}
}
