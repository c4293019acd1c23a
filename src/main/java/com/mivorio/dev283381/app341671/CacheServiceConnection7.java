package com.mivorio.dev283381.app341671;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection7
implements ServiceConnection
{

	CacheServiceConnection7(Radio123557 radio)
	{
		this.radio = radio;
	}
	
	final Radio123557 radio;

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder)
	{
		radio.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
		radio.cacheBound = true;
		// The cache state is loaded from this file as soon as the service is bound.
		radio.audioCacheService.requestLoad("Radio123557_cache.dat");
		Radio123557.access$4400();
	}

	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		// Only cacheBound is cleared here, and audioCacheService keeps its old reference.
		radio.cacheBound = false;
		Radio123557.access$7100(radio);
		Radio123557.access$4400();
	}
}
