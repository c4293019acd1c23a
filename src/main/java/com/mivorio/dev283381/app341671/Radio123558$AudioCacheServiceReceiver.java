/*
 * Receives audio cache broadcasts for the activity, which sets the activity field itself after
 * construction; onReceive only reads that field.
 */
package com.mivorio.dev283381.app341671;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio123558$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio123558 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Radio123558 activity = this.activity;
	}
}
