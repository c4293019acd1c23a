/*
 * Broadcast receiver that the activity registers in onStart for the ringtone-set and
 * ringtone-error actions and unregisters in onStop; it keeps the activity passed to its
 * constructor and tells the two actions apart by the intent action.
 */
package com.mivorio.dev283381.app341671;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio123567$SetRingtoneReceiver extends BroadcastReceiver {

    final Radio123567 activity;

    public Radio123567$SetRingtoneReceiver(Radio123567 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev283381.app341671.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev283381.app341671.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
