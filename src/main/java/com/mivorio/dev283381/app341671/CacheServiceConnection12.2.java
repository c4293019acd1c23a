package com.mivorio.dev283381.app341671;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection12 implements ServiceConnection {
    
	CacheServiceConnection12(Radio123572 radio)
	{
	    this.radio = radio;
	}
	
	@Override
	public final void onServiceConnected(ComponentName svcName, IBinder binder)
    {
        ServiceBinder typedBinder = (ServiceBinder)binder;
        radio.audioCacheService = (AudioCacheService)typedBinder.getService();
        radio.serviceBound = true;
        
        // The cache file name is tied to this activity class, so each activity loads its own cache
        // state.
        radio.audioCacheService.requestLoad("Radio123572_cache.dat");

        Radio123572.access$4400();
    }
	
	@Override
	public final void onServiceDisconnected(ComponentName svcName)
	{
	    // audioCacheService keeps its reference; only the flag marks the disconnection.
	    radio.serviceBound = false;
	    
	    Radio123572.access$7100(radio);
	    
	    Radio123572.access$4400();
    }
    
    final Radio123572 radio;

}
