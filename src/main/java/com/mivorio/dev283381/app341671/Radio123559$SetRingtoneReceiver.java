package com.mivorio.dev283381.app341671;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for ringtone service messages.
 *
 */
public class Radio123559$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio123559 activity;

    public Radio123559$SetRingtoneReceiver(Radio123559 activity) {
        this.activity = activity;
    }
    
    /**
     * Called when an intent is broadcast by the ringtone service.
     * 
     * @param context
     *            The context under which the activity is running.
     * @param intent
     *            The intent that was broadcast.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Both ringtone broadcasts are matched but change nothing in the activity. The receiver is
        // registered in onStart and unregistered in onStop.
        String action = intent.getAction();
        
        if ("com.mivorio.dev283381.app341671.SetRingtoneService.RINGTONE_SET".equals(action)) { 
            // Nothing to do.
        } else if ("com.mivorio.dev283381.app341671.SetRingtoneService.ERROR".equals(action)) {
            // Nothing to do.
        }
    }
}
