/*
 * Wires the cache service into Radio123555 when binding completes. It stores the service, marks it
 * available and asks it to load the screen's cache file, then starts a sync task that lines cache
 * entries up with the list. On disconnect, both the availability flag and the service reference
 * are cleared.
 */
package com.mivorio.dev283381.app341671;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Binds the cache service to Radio123555, loads its cache file and lines the cache up with the list. */
final class Radio123555CacheConnection implements ServiceConnection {
    final Radio123555 radio;

    Radio123555CacheConnection(Radio123555 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        radio.cacheAvailable = true;
        radio.audioCacheService.requestLoad("Radio123555_cache.dat");
        Radio123555CacheSyncTask task = new Radio123555CacheSyncTask();
        task.radio = radio;
        radio.trackInfoLoader = task;
        task.execute();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        radio.cacheAvailable = false;
        radio.audioCacheService = null;
    }
}
