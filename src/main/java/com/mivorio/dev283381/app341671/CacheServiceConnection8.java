/*
 * Handles the cache service binding for Radio123560. On connect it stores the service and sets
 * ready, then asks the service to load its cache file. It then starts a CacheRefreshTaskAlt kept
 * in playlistTask. On disconnect it clears ready and the service reference.
 */
package com.mivorio.dev283381.app341671;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection8 implements ServiceConnection {
    final Radio123560 radio;

    CacheServiceConnection8(Radio123560 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.radio.ready = true;
        this.radio.audioCacheService.requestLoad("Radio123560_cache.dat");
        CacheRefreshTaskAlt task = new CacheRefreshTaskAlt();
        // The radio field must be set before execute, because doInBackground reads it at once.
        task.radio = this.radio;
        this.radio.playlistTask = task;
        task.execute();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.radio.ready = false;
        this.radio.audioCacheService = null;
    }
}
