/*
 * Binds Radio123572 to the audio cache service. On connect it stores the service, marks it bound,
 * asks it to load the cache file and starts a LoadTask2; on disconnect it clears both.
 */
package com.mivorio.dev283381.app341671;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio123572CacheServiceConnection implements ServiceConnection {
    
	Radio123572CacheServiceConnection(Radio123572 radio)
	{
	    this.radio = radio;
	}
	
	@Override
	public final void onServiceConnected(ComponentName svcName, IBinder binder)
    {
        // The cast holds only for the local ServiceBinder; a binder from another process is not
        // that type, and the cast would throw ClassCastException.
        ServiceBinder typedBinder = (ServiceBinder)binder;
        radio.cacheService = (AudioCacheService)typedBinder.getService();
        radio.serviceBound = true;
        
        // The cache file name is tied to this activity class, so each activity loads its own cache
        // state.
        radio.cacheService.requestLoad("Radio123572_cache.dat");

        LoadTask2 task = new LoadTask2();
        task.radio = radio;
        // The task is kept in radio.expandTask so the activity can still reach it after this
        // callback returns.
        radio.expandTask = task;
        task.execute();
    }
	
	@Override
	public final void onServiceDisconnected(ComponentName svcName)
	{
	    // The flag marks the disconnection, and the service reference is released.
	    radio.serviceBound = false;
	    
	    radio.cacheService = null;
    }
    
    final Radio123572 radio;

}
