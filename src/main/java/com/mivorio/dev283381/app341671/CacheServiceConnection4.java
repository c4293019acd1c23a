package com.mivorio.dev283381.app341671;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Referenced classes of package com.mivorio.dev283381.app341671:
//            Radio123551

final class CacheServiceConnection4
    implements ServiceConnection
{

    CacheServiceConnection4(Radio123551 radio)
    {
        this.radio = radio;
    }

    /**
     * The cache file load is requested as soon as the service is bound. The file name is fixed in
     * code.
     */
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.cacheServiceBound = true;
        radio.cacheService.requestLoad("Radio123551_cache.dat");
        Radio123551.getPlaybackMode();
    }

    /**
     * Besides clearing the bound flag, clearCacheService is called, unlike the playlist
     * connection.
     */
    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.cacheServiceBound = false;
        Radio123551.clearCacheService(radio);
        Radio123551.getPlaybackMode();
    }

    final Radio123551 radio;
}
