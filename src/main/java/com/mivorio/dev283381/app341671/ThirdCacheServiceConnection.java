package com.mivorio.dev283381.app341671;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * A class to handle connection to the cache service within the main UI thread.
 */
final class ThirdCacheServiceConnection implements ServiceConnection {

    /***************************** Member Variables *****************************/

    final Radio123564 radio;
     
    /**************************** Package Methods *****************************/
    
    ThirdCacheServiceConnection (Radio123564 radio) {
        this.radio = radio;
    }
    
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder)service).getService();
        // cacheBound is set before the load is requested, so it does not mean the cache file has
        // been read.
        radio.cacheBound = true;
        
        // --- Load the cache settings ---
        radio.audioCacheService.requestLoad("Radio123564_cache.dat");
        
        // --- Refresh the cache states of the rows ---
        Radio123564CacheRefreshTask task = new Radio123564CacheRefreshTask();
        task.radio = radio;
        radio.cacheRefreshTask = task;
        task.execute();
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        
        radio.cacheBound = false;
        // The bound flag is cleared before the service is released.
        radio.audioCacheService = null;
    }
}
