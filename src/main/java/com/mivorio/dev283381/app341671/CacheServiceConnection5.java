/*
 * When the cache service binds, stores it and the bound flag on Radio123552 and asks it to load
 * the activity's cache file. It then starts a CacheRefreshTask2 to reconcile the playlist entries
 * and keeps that task in playlistLoadTask. On disconnect, the flag and the reference are cleared.
 */
package com.mivorio.dev283381.app341671;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection5 implements ServiceConnection {
    final Radio123552 radio;

    CacheServiceConnection5(Radio123552 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        radio.cacheBound = true;
        radio.audioCacheService.requestLoad("Radio123552_cache.dat");
        CacheRefreshTask2 task = new CacheRefreshTask2();
        // Set before execute(), because doInBackground dereferences radio without a check.
        task.radio = radio;
        radio.playlistLoadTask = task;
        task.execute();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        radio.cacheBound = false;
        // The flag is cleared before the service is released.
        radio.audioCacheService = null;
    }
}
