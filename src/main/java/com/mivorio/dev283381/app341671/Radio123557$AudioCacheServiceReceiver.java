/*
 * Receives the audio cache broadcasts that onStart registers. onStart assigns activity after
 * construction, and onReceive only reads it.
 */
package com.mivorio.dev283381.app341671;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio123557$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio123557 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio123557 activity = this.activity;
    }
}
