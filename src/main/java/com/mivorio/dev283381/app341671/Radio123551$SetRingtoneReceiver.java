/*
 * Receives the ringtone service's success and error broadcasts for the activity. Both action
 * branches are empty, so neither result changes any state.
 */
package com.mivorio.dev283381.app341671;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio123551$SetRingtoneReceiver extends BroadcastReceiver {

	final Radio123551 activity;
	
	public Radio123551$SetRingtoneReceiver(Radio123551 audioActivity) {
		activity = audioActivity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Neither result is shown to the user
		if ("com.mivorio.dev283381.app341671.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev283381.app341671.SetRingtoneService.ERROR".equals(action)) {
		}
		
	}
}
