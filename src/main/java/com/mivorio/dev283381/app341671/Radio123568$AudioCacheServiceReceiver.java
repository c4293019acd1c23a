/*
 * Receives the cache service's downloaded, deleted and status-change broadcasts for the radio
 * screen and ignores each of them.
 */
package com.mivorio.dev283381.app341671;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio123568$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio123568 host;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache updates need no handling here.
	}
}
