/*
 * Receives the ringtone-setting result broadcasts for one Radio123547 screen, keeping a reference
 * to that activity from construction.
 */
package com.mivorio.dev283381.app341671;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for SetRingtoneService RINGTONE_SET and ERROR broadcasts, and unregistered
 * in onStop.
 */
public class Radio123547$SetRingtoneReceiver extends BroadcastReceiver {
	
	/**
	 * Set only by the constructor; onStart builds a fresh receiver, and so a fresh reference, on
	 * each start.
	 */
	final Radio123547 radio;
	
    public Radio123547$SetRingtoneReceiver(Radio123547 player) {
		super();
		radio = player;
	}

	@Override
    public void onReceive(Context context, Intent intent) {
        // Ringtone results are received but not reported to the user.
        String action = intent.getAction();
    }
}
