/*
 * Receives the ringtone-set and ringtone-error broadcasts for the activity, which registers it in
 * onStart. onReceive only compares the action and changes no state.
 */
package com.mivorio.dev283381.app341671;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio123565$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio123565 activity;

    public Radio123565$SetRingtoneReceiver(Radio123565 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.mivorio.dev283381.app341671.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev283381.app341671.SetRingtoneService.ERROR".equals(action);
        }
    }
}
