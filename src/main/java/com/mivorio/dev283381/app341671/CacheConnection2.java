/*
 * Connects Radio123558 to AudioCacheService. On connect it stores the service, raises
 * serviceReady, asks the service to load the screen's cache file and starts a new
 * PlaylistLoaderTask. On disconnect it lowers the flag and drops the service.
 */
package com.mivorio.dev283381.app341671;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores AudioCacheService for Radio123558 once bound, loads its cache file and starts
 * PlaylistLoaderTask to bring the rows' cache states up to date.
 */
final class CacheConnection2 implements ServiceConnection {
   final Radio123558 radio;

   CacheConnection2(Radio123558 radio) {
      this.radio = radio;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      this.radio.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
      // serviceReady goes true before the cache load and the task start, and goes back to false on
      // disconnect, together with the null service.
      this.radio.serviceReady = true;
      this.radio.cacheService.requestLoad("Radio123558_cache.dat");
      this.radio.playlistLoaderTask = new PlaylistLoaderTask(this.radio);
      this.radio.playlistLoaderTask.execute();
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      this.radio.serviceReady = false;
      this.radio.cacheService = null;
   }
}
