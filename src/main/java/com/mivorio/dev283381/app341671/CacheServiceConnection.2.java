package com.mivorio.dev283381.app341671;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and loads this activity's own cache file once connected.
 */
final class CacheServiceConnection
    implements ServiceConnection
{

    CacheServiceConnection(Radio123561 activity)
    {
        radio = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        // The bound flag is set before the load request.
        radio.serviceBound = true;
        radio.audioCacheService.requestLoad("Radio123561_cache.dat");
        Radio123561 activity = radio;
        Radio123561.currentRepeatMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.serviceBound = false;
        // The flag is cleared before the disconnect cleanup runs.
        Radio123561.cacheDisconnected(radio);
        Radio123561 activity = radio;
        Radio123561.currentRepeatMode();
    }

    final Radio123561 radio;
}
