package com.mivorio.dev283381.app341671;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection13 implements ServiceConnection {
    
	CacheServiceConnection13(Radio123573 radio)
	{
	    this.radio = radio;
	}
	
	@Override
	public final void onServiceConnected(ComponentName svcName, IBinder binder)
    {
        ServiceBinder typedBinder = (ServiceBinder)binder;
        radio.audioCacheService = (AudioCacheService)typedBinder.getService();
        radio.bindingReady = true;
        
        // The cache file name is tied to this activity class, so each activity loads its own cache
        // state.
        radio.audioCacheService.requestLoad("Radio123573_cache.dat");

        Radio123573.access$4400();
    }
	
	@Override
	public final void onServiceDisconnected(ComponentName svcName)
	{
	    // audioCacheService keeps its reference; only the flag marks the disconnection.
	    radio.bindingReady = false;
	    
	    Radio123573.access$7100(radio);
	    
	    Radio123573.access$4400();
    }
    
    final Radio123573 radio;

}
