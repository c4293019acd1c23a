/*
 * Receives the cache service binding for Radio123556: it stores the service and sets cacheBound,
 * asks the service to load its saved state, then starts a CacheSyncTask2 and records it in
 * playlistTask. Disconnection clears both the flag and the reference.
 */
package com.mivorio.dev283381.app341671;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio123556CacheConnection
implements ServiceConnection
{

	Radio123556CacheConnection(Radio123556 radio)
	{
		this.radio = radio;
	}
	
	final Radio123556 radio;

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder)
	{
		radio.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
		radio.cacheBound = true;
		// The cache state is loaded from this file as soon as the service is bound.
		radio.audioCacheService.requestLoad("Radio123556_cache.dat");
		// The task's radio field is filled before execute(), and playlistTask keeps a handle to
		// the running task for the activity.
		CacheSyncTask2 task = new CacheSyncTask2();
		task.radio = radio;
		radio.playlistTask = task;
		task.execute();
	}

	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		// cacheBound is cleared, then the service reference is released.
		radio.cacheBound = false;
		radio.audioCacheService = null;
	}
}
