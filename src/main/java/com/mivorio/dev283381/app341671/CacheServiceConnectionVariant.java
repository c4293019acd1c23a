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
		// Set true before the cache file load is requested, and cleared on disconnect.
		radio.bound = true;
		// The file name is specific to this activity class.
		radio.audioCacheService.requestLoad("Radio123567_cache.dat");
		Radio123567.access$4400();
	}

	@Override
	public final void onServiceDisconnected(ComponentName component) {
		// The audioCacheService reference is not cleared here.
		radio.bound = false;
		Radio123567.access$7100(radio);
		Radio123567.access$4400();
	}

	private final Radio123567 radio;
}
