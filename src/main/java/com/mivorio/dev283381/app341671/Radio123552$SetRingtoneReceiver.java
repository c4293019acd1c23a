/*
 * Registered by Radio123552 in onStart for the two SetRingtoneService result actions and removed
 * in onStop; setAsSound starts the service whose broadcasts arrive here.
 */
package com.mivorio.dev283381.app341671;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives SetRingtoneService results. The success and error actions are both accepted with no
 * visible response.
 */
public class Radio123552$SetRingtoneReceiver extends BroadcastReceiver {
	
	final Radio123552 radio;
	
	public Radio123552$SetRingtoneReceiver(Radio123552 radio) {
		super();
		
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
        // A null action matches neither test, because equals is called on the constants.
        String action = intent.getAction();
        if ("com.mivorio.dev283381.app341671.SetRingtoneService.RINGTONE_SET".equals(action))
        {
        }
        else if ("com.mivorio.dev283381.app341671.SetRingtoneService.ERROR".equals(action))
        {
        }
	}
}
