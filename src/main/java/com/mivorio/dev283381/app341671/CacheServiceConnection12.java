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
	 * Marks resumed as soon as the cache service arrives, then asks it to load the cache file.
	 */
	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		radio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
		radio.resumed = true;
        radio.audioCacheService.requestLoad("Radio123571_cache.dat");
		String playlistFileName = Radio123571.getPlaylistFileName();
	};
	
	/**
	 * A lost connection clears resumed and releases the cache service reference through
	 * releaseCacheService.
	 */
	@Override
	public void onServiceDisconnected(ComponentName componentname) {
        radio.resumed = false;
        Radio123571.releaseCacheService(radio);
		String playlistFileName = Radio123571.getPlaylistFileName();
	}
}
