/*
 * On binding to the cache service, stores it, sets the bound flag, asks it to load the named cache
 * file and starts a CacheSyncTask5 kept in radio.trackInfoTask; disconnect clears the flag and the
 * reference.
 */
package com.mivorio.dev283381.app341671;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection10 implements ServiceConnection {
	CacheServiceConnection10(Radio123568 radio)
	{
		this.radio = radio;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		ServiceBinder binder = (ServiceBinder)service;
		radio.audioCacheService = (AudioCacheService)binder.getService();
		radio.audioCacheBound = true;
		radio.audioCacheService.requestLoad("Radio123568_cache.dat");
		CacheSyncTask5 task = new CacheSyncTask5();
		// The task gets radio before execute() starts it.
		task.radio = radio;
		radio.trackInfoTask = task;
		task.execute();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		radio.audioCacheBound = false;
		// The reference is released after the bound flag is cleared.
		radio.audioCacheService = null;
	}
	
	final Radio123568 radio;
}
