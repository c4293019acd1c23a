/*
 * Receives the ringtone service's set and error broadcasts for the activity, which registers it in
 * onStart; onReceive compares the action with both names and changes no state.
 */
package com.mivorio.dev283381.app341671;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio123558$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio123558 activity;

	public Radio123558$SetRingtoneReceiver(final Radio123558 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if (!"com.mivorio.dev283381.app341671.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.mivorio.dev283381.app341671.SetRingtoneService.ERROR".equals(action);
		}
	}
}
