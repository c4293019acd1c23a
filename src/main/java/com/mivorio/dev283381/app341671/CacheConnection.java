/*
 * Binds the audio cache service for the Radio123554 activity. On connect it stores the service,
 * requests loading of Radio123554_cache.dat and starts a PlaylistLoadTask3 that is kept in
 * loadTask. On disconnect it clears both the reference and the bound flag.
 */
package com.mivorio.dev283381.app341671;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection implements ServiceConnection {
    final Radio123554 activity;

    CacheConnection(Radio123554 activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // This must be assigned before the task starts, because PlaylistLoadTask3 returns false at
        // once when cacheService is null.
        activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.cacheBound = true;
        activity.cacheService.requestLoad("Radio123554_cache.dat");
        PlaylistLoadTask3 task = new PlaylistLoadTask3();
        task.activity = activity;
        activity.loadTask = task;
        task.execute();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.cacheBound = false;
        activity.cacheService = null;
    }
}
