/*
 * Connects Radio123559 to AudioCacheService. On connect it gets the service from the
 * ServiceBinder, stores it on the screen, asks it to load the screen's own cache file and starts a
 * CacheRefreshTask3, which it keeps in loadPlaylistTask. On disconnect only the service reference
 * is cleared.
 */
package com.mivorio.dev283381.app341671;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores AudioCacheService for Radio123559 once bound, loads its cache file and starts
 * CacheRefreshTask3 to bring the rows' cache states up to date.
 */
final class AudioServiceConnection4 implements ServiceConnection {
    final Radio123559 radio;

    AudioServiceConnection4(Radio123559 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.radio.audioCacheService.requestLoad("Radio123559_cache.dat");
        CacheRefreshTask3 task = new CacheRefreshTask3();
        // The task reads the screen through this field, so the field is set before execute is
        // called.
        task.radio = this.radio;
        this.radio.loadPlaylistTask = task;
        task.execute();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.radio.audioCacheService = null;
    }
}
