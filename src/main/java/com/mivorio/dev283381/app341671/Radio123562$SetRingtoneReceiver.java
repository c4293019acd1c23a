/*
 * A receiver the activity registers so SetRingtoneService's RINGTONE_SET and ERROR broadcasts have
 * a listener; it keeps a final reference to that activity and only reads the action.
 */
package com.mivorio.dev283381.app341671;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the results of SetRingtoneService, which setItemAsSound starts. It is registered in
 * onStart and unregistered in onStop.
 */
public class Radio123562$SetRingtoneReceiver extends BroadcastReceiver
{
    final Radio123562 radio;

    /**
     * Created in onStart whenever no ringtone receiver is registered.
     */
    public Radio123562$SetRingtoneReceiver(final Radio123562 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // Neither outcome is acted upon.
        if (!"com.mivorio.dev283381.app341671.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev283381.app341671.SetRingtoneService.ERROR".equals(action);
        }
    }
}
