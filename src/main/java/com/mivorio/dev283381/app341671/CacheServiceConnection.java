/*
 * Binds Radio123546 to the audio cache service: on connection it stores the service, marks it
 * bound, asks it to load "Radio123546_cache.dat" and starts a CacheSyncTask; on disconnection it
 * clears the flag and the reference.
 */
package com.mivorio.dev283381.app341671;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
   final Radio123546 radio;

   CacheServiceConnection(Radio123546 radio) {
      this.radio = radio;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      this.radio.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
      this.radio.cacheServiceBound = true;
      this.radio.cacheService.requestLoad("Radio123546_cache.dat");
      Radio123546 owner = this.radio;
      CacheSyncTask task = new CacheSyncTask();
      task.radio = this.radio;
      // The running sync is kept on the owner through runningTask before it starts.
      this.radio.runningTask = task;
      task.execute();
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      // The bound flag is cleared before the service is released.
      this.radio.cacheServiceBound = false;
      this.radio.cacheService = null;
      Radio123546 owner = this.radio;
   }
}
