/*
 * Receives cache broadcasts; onStart assigns the radio field after construction, and onReceive
 * only reads it.
 */
package com.mivorio.dev283381.app341671;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio123566$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio123566 radio;

	@Override
	public void onReceive(Context context, Intent intent) {
		Radio123566 temp = radio;
	}

}
