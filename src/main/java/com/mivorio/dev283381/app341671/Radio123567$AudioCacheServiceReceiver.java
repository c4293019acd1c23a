/*
 * Broadcast receiver the activity registers for cache broadcasts, assigning its activity field
 * right after construction.
 */
package com.mivorio.dev283381.app341671;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio123567$AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio123567 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
