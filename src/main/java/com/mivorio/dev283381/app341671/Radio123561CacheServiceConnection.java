/*
 * Connection callback for the cache service: on connect it stores the service on the activity,
 * requests the cache file load and starts a fresh refresh task; on disconnect it clears the bound
 * flag and the service reference.
 */
package com.mivorio.dev283381.app341671;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and loads this activity's own cache file once connected.
 */
final class Radio123561CacheServiceConnection
    implements ServiceConnection
{

    Radio123561CacheServiceConnection(Radio123561 activity)
    {
        radio = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder must be a ServiceBinder, otherwise the cast throws.
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        // The bound flag is set before the load request.
        radio.cacheServiceBound = true;
        radio.audioCacheService.requestLoad("Radio123561_cache.dat");
        Radio123561 activity = radio;
        // A new task is created on every connect and stored in cacheRefreshTask, which is the
        // reference the activity can cancel; radio is assigned before execute, as the task
        // requires.
        Radio123561CacheRefreshTask task = new Radio123561CacheRefreshTask();
        task.radio = radio;
        radio.cacheRefreshTask = task;
        task.execute();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.cacheServiceBound = false;
        // The flag is cleared before the disconnect cleanup runs.
        radio.audioCacheService = null;
        Radio123561 activity = radio;
    }

    /**
     * Final, so one connection object always serves the activity that created it.
     */
    final Radio123561 radio;
}
