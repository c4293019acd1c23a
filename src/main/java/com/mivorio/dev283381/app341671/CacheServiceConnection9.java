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
		// Set true before the cache file load is requested, and cleared on disconnect.
		radio.suppressNextUpdate = true;
		// The file name is specific to this activity class.
		radio.audioCacheService.requestLoad("Radio123566_cache.dat");
		Radio123566.access$4400();
	}

	@Override
	public final void onServiceDisconnected(ComponentName component) {
		// The audioCacheService reference is not cleared here.
		radio.suppressNextUpdate = false;
		Radio123566.access$7100(radio);
		Radio123566.access$4400();
	}

	private final Radio123566 radio;
}
