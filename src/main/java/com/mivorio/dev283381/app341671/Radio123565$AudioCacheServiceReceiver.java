/*
 * Receives the cache service's download, delete and status broadcasts for the activity, and takes
 * no action on them.
 */
package com.mivorio.dev283381.app341671;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The activity registers it in onStart for the DOWNLOADED, DELETED and STATUS_CHANGE actions and
 * assigns this activity field directly.
 */
public class Radio123565$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio123565 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
