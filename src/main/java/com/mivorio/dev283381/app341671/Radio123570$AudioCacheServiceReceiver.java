/*
 * Receiver that onStart registers for the audio cache's downloaded, deleted and status broadcasts;
 * the activity sets its radio field after creating it, and it takes no action on any of them.
 */
package com.mivorio.dev283381.app341671;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio123570$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio123570 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Download status changes need no handling here
    }
}
