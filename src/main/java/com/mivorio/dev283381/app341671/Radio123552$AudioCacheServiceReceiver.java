/*
 * A broadcast receiver linked to Radio123552 through its radio field. Any intent it receives
 * leaves the activity and its controls unchanged.
 */
package com.mivorio.dev283381.app341671;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for audio cache broadcasts; onReceive deliberately does nothing.
 */
public class Radio123552$AudioCacheServiceReceiver extends BroadcastReceiver {
	
	Radio123552 radio;
	
    @Override
    public void onReceive(Context context, Intent intent) {
    	// Cache broadcasts need no handling in this activity.
    }
}
