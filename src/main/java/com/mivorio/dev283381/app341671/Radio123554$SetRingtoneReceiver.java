/*
 * Receives the ringtone service's success and error broadcasts between the activity's onStart and
 * onStop; onReceive matches both actions but takes no action on either, so neither changes the
 * screen.
 */
package com.mivorio.dev283381.app341671;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio123554$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio123554 radio;

    public Radio123554$SetRingtoneReceiver(Radio123554 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(
            Context context,
            Intent intent)
    {
        String action = intent.getAction();
        if("com.mivorio.dev283381.app341671.SetRingtoneService.RINGTONE_SET".equals(action)){
        }
        else{
            if("com.mivorio.dev283381.app341671.SetRingtoneService.ERROR".equals(action)){
            }
        }
    }
}
