package com.mivorio.dev283381.app341671;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and loads this activity's own cache file once connected.
 */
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
        // The bound flag is set before the load request.
        radio.serviceBound = true;
        radio.audioCacheService.requestLoad("Radio123562_cache.dat");
        Radio123562 activity = radio;
        Radio123562.currentRepeatMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.serviceBound = false;
        // The flag is cleared before the disconnect cleanup runs.
        Radio123562.cacheDisconnected(radio);
        Radio123562 activity = radio;
        Radio123562.currentRepeatMode();
    }

    final Radio123562 radio;
}
