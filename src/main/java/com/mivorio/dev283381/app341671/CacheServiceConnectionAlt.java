/*
 * On connect, stores the AudioCacheService on Radio123570, sets pendingFlag, requests a load of
 * "Radio123570_cache.dat" and starts a CacheRefreshTask4 kept in loadTask. On disconnect, clears
 * pendingFlag and the service reference.
 */
package com.mivorio.dev283381.app341671;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt implements ServiceConnection {
  final Radio123570 radio;

  CacheServiceConnectionAlt(Radio123570 radio1) {
    radio = radio1;
  }

  public final void onServiceConnected(ComponentName className, IBinder iBinder) {
    //Get the cache object when connected
    AudioCacheService audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
    radio.audioCacheService = audioCacheService;
    //
    radio.pendingFlag = true;
    AudioCacheService cacheService = radio.audioCacheService;
    cacheService.requestLoad("Radio123570_cache.dat");
    // The task gets its radio before execute, so it has it when it starts running.
    CacheRefreshTask4 task = new CacheRefreshTask4();
    task.radio = radio;
    radio.loadTask = task;
    task.execute();
  }

  public final void onServiceDisconnected(ComponentName className) {
    //
    radio.pendingFlag = false;
        radio.audioCacheService = null;
  }
}
