/*
 * When the cache service binds, stores it and the bound flag on Radio123553 and asks it to load
 * the activity's cache file. It then starts a PlaylistLoadTask2 and keeps it in playlistLoadTask.
 * On disconnect, the flag and the reference are cleared.
 */
package com.mivorio.dev283381.app341671;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionB2 implements ServiceConnection {
    final Radio123553 radio;

    CacheServiceConnectionB2(Radio123553 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        radio.cacheBound = true;
        radio.audioCacheService.requestLoad("Radio123553_cache.dat");
        PlaylistLoadTask2 task = new PlaylistLoadTask2();
        // Assigned before execute(), so the field is set before the task starts running.
        task.activity = radio;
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
