package com.mivorio.dev283381.app341671;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * A class to handle connection to the cache service within the main UI thread.
 */
final class SecondCacheServiceConnection2 implements ServiceConnection {

    /***************************** Member Variables *****************************/

    final Radio123563 radio;
     
    /**************************** Package Methods *****************************/
    
    SecondCacheServiceConnection2 (Radio123563 radio) {
        this.radio = radio;
    }
    
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder)service).getService();
        // cacheServiceBound is set before the load is requested, so it does not mean the cache file has
        // been read.
        radio.cacheServiceBound = true;
        
        // --- Load the cache settings ---
        radio.audioCacheService.requestLoad("Radio123563_cache.dat");
        
        SecondCacheSyncTask task = new SecondCacheSyncTask();
        task.radio = radio;
        radio.cacheRefreshTask = task;
        task.execute();
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        
        radio.cacheServiceBound = false;
        // The service reference is released after the loss.
        radio.audioCacheService = null;
    }
}
