/*
 * Connects the radio screen to the cache service. On connect it stores the service, sets wasBound,
 * asks the service to load its cache file, and starts a RefreshCacheTask that is kept in
 * radio.pendingTask so it can be reached later. On disconnect it clears the flag and drops the
 * service reference.
 */
package com.mivorio.dev283381.app341671;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection
{
	final Radio123548 radio;

	CacheServiceConnection2(Radio123548 parentRadio)
    {
        radio = parentRadio;
    }

	@Override
	public final void onServiceConnected(ComponentName component, IBinder service)
    {
    	radio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
    	radio.wasBound = true;

		radio.audioCacheService.requestLoad("Radio123548_cache.dat");
    	
    	RefreshCacheTask task = new RefreshCacheTask();
    	task.radio = radio;
    	radio.pendingTask = task;
    	task.execute();
    }

	@Override
	public final void onServiceDisconnected(ComponentName component) {
    	// The bound flag is cleared before the service is released.
    	radio.wasBound = false;
    	radio.audioCacheService = null;
    }
}
