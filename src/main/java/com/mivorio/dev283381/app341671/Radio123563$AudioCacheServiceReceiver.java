/*
 * Receiver that onStart registers for the AudioCache DOWNLOADED, DELETED and STATUS_CHANGE
 * broadcasts, assigning radio right after construction.
 */
package com.mivorio.dev283381.app341671;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Holds a Radio123563 reference but does nothing with any broadcast.
 */
public class Radio123563$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Radio123563 radio;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Cache broadcasts need no handling here.
	}
}
