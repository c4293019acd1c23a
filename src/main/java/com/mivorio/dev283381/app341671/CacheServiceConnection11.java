/*
 * On connect, stores the AudioCacheService on Radio123569, marks it bound, requests a load of
 * "Radio123569_cache.dat" and starts a CacheSyncTaskAlt2 kept in trackInfoFetchTask. On
 * disconnect, clears both the flag and the service.
 */
package com.mivorio.dev283381.app341671;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

//Handles cache service binding
final class CacheServiceConnection11 implements ServiceConnection {
  final Radio123569 radio;

  CacheServiceConnection11(Radio123569 radio123569) {
    radio = radio123569;
  }

  public final void onServiceConnected(ComponentName className, IBinder iBinder) {
    //Get the cache object when connected
    AudioCacheService audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
    // This is set before the task starts because CacheSyncTaskAlt2 returns false and does nothing
    // while audioCacheService is null.
    radio.audioCacheService = audioCacheService;
    //
    radio.cacheServiceBound = true;
    AudioCacheService cacheService = radio.audioCacheService;
    cacheService.requestLoad("Radio123569_cache.dat");
    CacheSyncTaskAlt2 task = new CacheSyncTaskAlt2();
    task.radio = radio;
    radio.trackInfoFetchTask = task;
    task.execute();
  }

  public final void onServiceDisconnected(ComponentName className) {
    //
    radio.cacheServiceBound = false;
        radio.audioCacheService = null;
  }
}
