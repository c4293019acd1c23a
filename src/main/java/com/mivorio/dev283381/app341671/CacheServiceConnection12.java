package com.mivorio.dev283381.app341671;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
  * Cache service connection handler	
  */
final class CacheServiceConnection12 implements ServiceConnection {
	Radio123571 radio;
	
	CacheServiceConnection12(Radio123571 radio) {
		this.radio = radio;
	};
	
	/**
	 * Marks the service bound as soon as the cache service arrives, then asks it to load the cache file and starts LoadTask.
	 */
	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		radio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
		radio.cacheServiceBound = true;
        radio.audioCacheService.requestLoad("Radio123571_cache.dat");
		LoadTask task = new LoadTask();
		task.radio = radio;
		radio.loadTask = task;
		task.execute();
	};
	
	/**
	 * A lost connection clears the bound flag and releases the cache service reference.
	 */
	@Override
	public void onServiceDisconnected(ComponentName componentname) {
        radio.cacheServiceBound = false;
        radio.audioCacheService = null;
	}
}
