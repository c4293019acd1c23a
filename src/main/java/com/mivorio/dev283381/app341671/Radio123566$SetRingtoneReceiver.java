/*
 * Receives the ringtone service's success and error broadcasts for the activity; both action
 * branches are empty, so receiving either has no visible effect.
 */
package com.mivorio.dev283381.app341671;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio123566$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio123566 radio;

	public Radio123566$SetRingtoneReceiver(Radio123566 radio) {
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev283381.app341671.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev283381.app341671.SetRingtoneService.ERROR".equals(action)) {
		}
	}

}
