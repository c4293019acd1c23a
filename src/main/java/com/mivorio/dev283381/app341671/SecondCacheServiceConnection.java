/*
 * Binds Radio123547 to the audio cache service: on connection it stores the service, marks it
 * bound, asks it to load "Radio123547_cache.dat" and starts a PlaylistCacheSyncTask; on
 * disconnection it clears the flag and the reference.
 */
package com.mivorio.dev283381.app341671;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SecondCacheServiceConnection implements ServiceConnection {
   final Radio123547 radio;

   SecondCacheServiceConnection(Radio123547 radio) {
      this.radio = radio;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      this.radio.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
      this.radio.cacheBound = true;
      this.radio.audioCacheService.requestLoad("Radio123547_cache.dat");
      Radio123547 owner = this.radio;
      PlaylistCacheSyncTask task = new PlaylistCacheSyncTask();
      task.radio = this.radio;
      // The running sync is kept on the owner through runningTask before it starts.
      this.radio.runningTask = task;
      task.execute();
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      // The bound flag is cleared before the service is released.
      this.radio.cacheBound = false;
      this.radio.audioCacheService = null;
      Radio123547 owner = this.radio;
   }
}
