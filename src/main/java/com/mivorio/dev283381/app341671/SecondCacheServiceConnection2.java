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
        
        radio.cacheService = (AudioCacheService) ((ServiceBinder)service).getService();
        // cacheReady is set before the load is requested, so it does not mean the cache file has
        // been read.
        radio.cacheReady = true;
        
        // --- Load the cache settings ---
        radio.cacheService.requestLoad("Radio123563_cache.dat");
        
        radio.getArtworkRequester();
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        
        radio.cacheReady = false;
        // cacheService keeps its reference after the loss. cacheReady is what marks it gone.
        radio.handleCacheServices();
        radio.getArtworkRequester();
    }
}
