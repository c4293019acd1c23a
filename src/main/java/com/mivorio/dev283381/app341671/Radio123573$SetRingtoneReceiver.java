/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the activity, which
 * registers it in onStart; both actions are recognised and neither changes any state.
 */
package com.mivorio.dev283381.app341671;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio123573$SetRingtoneReceiver extends BroadcastReceiver
{
    final Radio123573 radio;

    public Radio123573$SetRingtoneReceiver(Radio123573 radio)
    {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
    	String action = intent.getAction();
    	
        if ("com.mivorio.dev283381.app341671.SetRingtoneService.RINGTONE_SET".equals(action))
        {
        }
        else if ("com.mivorio.dev283381.app341671.SetRingtoneService.ERROR".equals(action))
        {
        }        	
    }
}
