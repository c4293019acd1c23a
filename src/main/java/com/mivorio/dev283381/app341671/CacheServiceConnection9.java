/*
 * When the cache service binds, stores it on the Radio123566 activity, marks it bound, asks it to
 * load the activity's cache file and starts a CacheSyncTaskVariant against the activity. Unbinding
 * clears the flag and the reference.
 */
package com.mivorio.dev283381.app341671;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection9 implements ServiceConnection {

	CacheServiceConnection9(Radio123566 r) {
		radio = r;
	}

	@Override
	public final void onServiceConnected(ComponentName component, IBinder binder) {
		ServiceBinder sb = (ServiceBinder)binder;
		radio.audioCacheService = (AudioCacheService)sb.getService();
		radio.cacheServiceBound = true;
		// The load is requested before the sync task is created and executed, and the task gets
		// radio set before execute because it reads it.
		radio.audioCacheService.requestLoad("Radio123566_cache.dat");
		CacheSyncTaskVariant task = new CacheSyncTaskVariant();
		task.radio = radio;
		radio.pendingTask = task;
		task.execute();
	}

	@Override
	public final void onServiceDisconnected(ComponentName component) {
		// The bound flag is cleared before the service is released.
		radio.cacheServiceBound = false;
		radio.audioCacheService = null;
	}

	private final Radio123566 radio;
}
