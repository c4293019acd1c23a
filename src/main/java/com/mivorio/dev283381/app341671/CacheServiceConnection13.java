/*
 * Connects Radio123573 to the audio cache service. On connect it stores the service, sets
 * cacheServiceBound and asks the service to load Radio123573_cache.dat. On disconnect it clears
 * both the flag and the reference.
 */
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
        radio.cacheServiceBound = true;
        
        // This call goes through the audioCacheService field, so it has to come after that field
        // is assigned above.
        radio.audioCacheService.requestLoad("Radio123573_cache.dat");
    }
	
	@Override
	public final void onServiceDisconnected(ComponentName svcName)
	{
	    // The flag marks the disconnection, and the service reference is released.
	    radio.cacheServiceBound = false;
	    
	    radio.audioCacheService = null;
    }
    
    final Radio123573 radio;

}
