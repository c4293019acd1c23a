/*
 * When the cache service binds, stores it on the Radio123567 activity, marks it bound, asks it to
 * load the activity's cache file and starts a CacheSyncTask4 against the activity. Unbinding
 * clears the flag and the reference.
 */
package com.mivorio.dev283381.app341671;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionVariant implements ServiceConnection {

	CacheServiceConnectionVariant(Radio123567 r) {
		radio = r;
	}

	@Override
	public final void onServiceConnected(ComponentName component, IBinder binder) {
		ServiceBinder sb = (ServiceBinder)binder;
		radio.audioCacheService = (AudioCacheService)sb.getService();
		radio.cacheServiceBound = true;
		// The load is requested before the sync task starts, and radio is assigned before execute;
		// the task is also kept in trackInfoTask.
		radio.audioCacheService.requestLoad("Radio123567_cache.dat");
		CacheSyncTask4 task = new CacheSyncTask4();
		task.radio = radio;
		radio.trackInfoTask = task;
		task.execute();
	}

	@Override
	public final void onServiceDisconnected(ComponentName component) {
		// The bound flag is cleared before the service is released.
		radio.cacheServiceBound = false;
		radio.audioCacheService = null;
	}

	private final Radio123567 radio;
}
