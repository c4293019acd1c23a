/*
 * Receives the ringtone service's result broadcasts for the radio screen. It matches the set and
 * error actions but takes no action on either.
 */
package com.mivorio.dev283381.app341671;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio123568$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio123568 host;

	public Radio123568$SetRingtoneReceiver(
			Radio123568 host) {
		this.host = host;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// The literal is compared against the action, so a null action matches neither branch and
		// is ignored.
		if ("com.mivorio.dev283381.app341671.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// Do nothing.
		} else if ("com.mivorio.dev283381.app341671.SetRingtoneService.ERROR".equals(action)) {
			// Do nothing.
		}
	}
}
