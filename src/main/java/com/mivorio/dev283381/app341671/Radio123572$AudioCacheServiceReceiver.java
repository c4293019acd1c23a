/*
 * Receives the audio cache broadcasts that onStart registers it for (downloaded, deleted and
 * status change) and takes no action on any of them.
 */
package com.mivorio.dev283381.app341671;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio123572$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio123572 activity;
	
	@Override
    public void onReceive(final Context context, final Intent intent) {
		// Audio cache broadcasts need no handling here.
	}
}
