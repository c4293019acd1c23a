/*
 * onStart sets its activity field and then registers it for the cache's DOWNLOADED, DELETED and
 * STATUS_CHANGE broadcasts; onStop removes it.
 */
package com.mivorio.dev283381.app341671;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver holding a Radio123556 reference; onReceive takes no action.
 */
public class Radio123556$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio123556 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio123556 activity = this.activity;
    }
}
