package com.mivorio.dev283381.app341671;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * This implements the ServiceConnection interface used to bind the cache service.
 */
final class CacheServiceConnection3 implements ServiceConnection {

    final Radio123549 radio; // Outer class reference

    CacheServiceConnection3(final Radio123549 r) { // Constructor
        radio = r; // Outer class reference
    }

    /**
     * This method is executed when the service is connected.
     *
     * @param className The name of the component for which the service is connected
     * @param service A reference to the IBinder used to communicate with the service
     */
    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder service) {
        // The binder must be a ServiceBinder holding an AudioCacheService. cacheService is set
        // before requestLoad uses it.
        radio.cacheService = (AudioCacheService)((ServiceBinder)service).getService(); // Get the cache service object
        radio.cacheServiceBound = true;
        // The cache file name is per activity class, so each activity loads its own cache state.
        radio.cacheService.requestLoad("Radio123549_cache.dat");
        RefreshCacheTaskB task = new RefreshCacheTaskB();
        task.radio = radio;
        radio.pendingTask = task;
        task.execute();
    }

    /**
     * Called when the connection to the service is lost.
     *
     * @param className The component for which the service is disconnected
     */
    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        // Unlike the player connection, the cache service reference is also released on
        // disconnect.
        radio.cacheServiceBound = false;
        radio.cacheService = null;
    }
}
