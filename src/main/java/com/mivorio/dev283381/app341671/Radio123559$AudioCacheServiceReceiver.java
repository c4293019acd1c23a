/*
 * Receives the audio cache's download, delete and status broadcasts; the activity assigns its
 * activity field right after constructing it in onStart.
 */
package com.mivorio.dev283381.app341671;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio123559$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio123559 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio123559 currentActivity = activity;
    }
}
