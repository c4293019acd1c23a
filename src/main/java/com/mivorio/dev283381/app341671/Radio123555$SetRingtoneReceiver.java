/*
 * Listens for the ringtone service's success and error broadcasts on behalf of Radio123555; both
 * actions are matched, and neither leads to further work.
 */
package com.mivorio.dev283381.app341671;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio123555$SetRingtoneReceiver extends BroadcastReceiver {

    final Radio123555 radio;

    public Radio123555$SetRingtoneReceiver(Radio123555 radio) {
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
