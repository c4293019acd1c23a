/*
 * Receives audio cache broadcasts for a Radio123555 activity; the activity assigns its own
 * reference to the field after construction, and onReceive only reads that reference.
 */
package com.mivorio.dev283381.app341671;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio123555$AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio123555 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio123555 owner = radio;
    }
}
