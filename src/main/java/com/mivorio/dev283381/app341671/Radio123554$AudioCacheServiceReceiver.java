package com.mivorio.dev283381.app341671;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for cache broadcasts; it ignores every intent it receives.
 */
public class Radio123554$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio123554 radio;

    @Override
    public void onReceive(
            Context context,
            Intent intent)
    {
        // Cache broadcasts need no handling on this screen.
    }
}
