/*
 * Listens, between onStart and onStop, for the RINGTONE_SET and ERROR broadcasts of the
 * SetRingtoneService that setRingtone starts. Actions are matched by exact string, so these
 * constants must match the filter built in onStart.
 */
package com.mivorio.dev283381.app341671;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives SetRingtoneService results. Both RINGTONE_SET and ERROR return without touching the
 * activity.
 */
public class Radio123556$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio123556 activity;

    public Radio123556$SetRingtoneReceiver(Radio123556 radio) {
        activity = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev283381.app341671.SetRingtoneService.RINGTONE_SET".equals(action)) {
            return;
        }
        if (!"com.mivorio.dev283381.app341671.SetRingtoneService.ERROR".equals(action)) {
            return;
        }
    }
}
