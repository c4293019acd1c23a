/*
 * Receives the ringtone service's success and error broadcasts for the activity, which registers
 * it in onStart and unregisters it in onStop; both actions are matched, but neither is acted on.
 */
package com.mivorio.dev283381.app341671;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio123572$SetRingtoneReceiver extends BroadcastReceiver {

	final Radio123572 activity;
	
	public Radio123572$SetRingtoneReceiver(Radio123572 activity) {
		this.activity = activity;
	}
	
	@Override
    public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if("com.mivorio.dev283381.app341671.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else
		if("com.mivorio.dev283381.app341671.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
