/*
 * Can be registered for cache broadcasts but reacts to none. The radio field is never set or read
 * here.
 */
package com.mivorio.dev283381.app341671;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for audio cache broadcasts; its onReceive takes no action.
 */
public class Radio123547$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio123547 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts are not acted upon.
    }
}
