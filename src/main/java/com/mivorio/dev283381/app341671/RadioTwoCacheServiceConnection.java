/*
 * Binds Radio123562 to the audio cache service. On connect, it stores the service, marks it bound,
 * asks it to load the activity's cache file and starts a FirstCacheSyncTask; on disconnect, it
 * clears both the flag and the reference.
 */
package com.mivorio.dev283381.app341671;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioTwoCacheServiceConnection
    implements ServiceConnection
{

    RadioTwoCacheServiceConnection(Radio123562 activity)
    {
        radio = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.cacheServiceBound = true;
        // The load is requested before the sync task starts.
        radio.audioCacheService.requestLoad("Radio123562_cache.dat");
        Radio123562 activity = radio;
        // The task gets the activity and is stored in cacheRefreshTask before execute(), so the
        // activity holds it from the start.
        FirstCacheSyncTask task = new FirstCacheSyncTask();
        task.radio = radio;
        radio.cacheRefreshTask = task;
        task.execute();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.cacheServiceBound = false;
        radio.audioCacheService = null;
        Radio123562 activity = radio;
    }

    final Radio123562 radio;
}
