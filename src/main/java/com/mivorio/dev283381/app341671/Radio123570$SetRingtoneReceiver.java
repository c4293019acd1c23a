/*
 * Receives the result broadcasts of SetRingtoneService. The activity registers it in onStart and
 * unregisters it in onStop. It accepts both the success action and the error action, and neither
 * one changes anything on screen.
 */
package com.mivorio.dev283381.app341671;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio123570$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio123570 radio;

    public Radio123570$SetRingtoneReceiver(Radio123570 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev283381.app341671.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // Nothing to show once the sound is set
        } else if ("com.mivorio.dev283381.app341671.SetRingtoneService.ERROR".equals(action)) {
            // Errors are not reported here
        }
    }
}
