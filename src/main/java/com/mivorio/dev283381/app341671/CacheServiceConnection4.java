/*
 * Connects Radio123551 to the audio cache service. On connect, it stores the service and sets
 * audioBound. It then asks the service to load the cache file and starts a StreamCacheRefreshTask
 * over the active playlist. On disconnect, it clears the flag and the reference.
 */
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

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder must be a ServiceBinder or this cast throws.
        radio.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.audioBound = true;
        radio.cacheService.requestLoad("Radio123551_cache.dat");
        StreamCacheRefreshTask task = new StreamCacheRefreshTask();
        // Assigned before execute because doInBackground reads radio immediately.
        task.radio = radio;
        radio.streamCacheRefreshTask = task;
        task.execute();
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Both are cleared together, so code that checks cacheService for null sees the service as
        // gone.
        radio.audioBound = false;
        radio.cacheService = null;
    }

    final Radio123551 radio;
}
