/*
 * Handles binding to the audio cache service. On connect it stores the service, marks the player
 * ready, asks the cache to load its data file and starts a CacheSyncTask3, kept in loadTask so it
 * can be reached later. On disconnect it drops readiness and the service reference.
 */
package com.mivorio.dev283381.app341671;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio123565CacheConnection implements ServiceConnection
{

	final Radio123565 radio;

	Radio123565CacheConnection(Radio123565 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		radio.playerReady = true;
		radio.audioCacheService.requestLoad("Radio123565_cache.dat");
		CacheSyncTask3 task = new CacheSyncTask3();
		task.radio = radio;
		radio.loadTask = task;
		task.execute();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		radio.playerReady = false;
		// Losing the cache service clears readiness before the service is released.
		radio.audioCacheService = null;
	}
}
