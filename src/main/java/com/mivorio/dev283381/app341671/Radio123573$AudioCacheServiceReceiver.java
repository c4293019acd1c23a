/*
 * Receives audio cache broadcasts for the activity, which assigns the radio field after
 * construction; receipt changes no state.
 */
package com.mivorio.dev283381.app341671;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio123573$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Radio123573 radio;

    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
    
}
