/*
 * Receives AudioCacheSaver result broadcasts for the owning AudioCacheService. SAVED, CANCELLED
 * and ERROR are handled alike when they name the file in service.savingFile. Each is rebroadcast,
 * the saving flag and savingFile are cleared, and then any pendingLoad queued by requestLoad is
 * started through loadCache. A save in progress therefore holds back a requested switch to another
 * cache file until that save ends, whatever its outcome.
 */
package com.mivorio.dev283381.app341671;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles broadcasts from AudioCacheSaver
 */
public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
    
	final AudioCacheService service;
	
	public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (AudioCacheService.SAVER_BROADCAST_SAVED.equals(action)) {
			
			String file = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
			if (file != null) {
				// Results for other file names are ignored, so a stale reply cannot end the
				// current save.
				if (file.equals(service.savingFile)) {
					service.broadcastSaved(file);
                    service.saving = false;
                    service.savingFile = "";
                    if (service.pendingLoad != null && service.pendingLoad.length() > 0) {
                    	// loadCache clears pendingLoad itself when it starts the load. If it skips
                    	// because that name is already loading, the next line still drops the
                    	// request.
                    	service.loadCache(service.pendingLoad);
                    	service.pendingLoad = "";
                    }
				}
			}
			
		} else if (AudioCacheService.SAVER_BROADCAST_CANCELLED.equals(action)) {
			
			String file = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
			if (file != null) {
				if (file.equals(service.savingFile)) {
					// A cancelled or failed save still releases the pending load, so the switch
					// requested through requestLoad goes ahead.
					service.broadcastCancelled(file);
                    service.saving = false;
                    service.savingFile = "";
                    if (service.pendingLoad != null && service.pendingLoad.length() > 0) {
                    	service.loadCache(service.pendingLoad);
                    	service.pendingLoad = "";
                    }
				}
			}
			
		} else if (AudioCacheService.SAVER_BROADCAST_ERROR.equals(action)) {
			
	    	String file = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
			if (file != null) {
				if (file.equals(service.savingFile)) {
					service.broadcastError();
                    service.saving = false;
                    service.savingFile = "";
                    if (service.pendingLoad != null && service.pendingLoad.length() > 0) {
                    	service.loadCache(service.pendingLoad);
                    	service.pendingLoad = "";
                    }
				}
			}
			
		}
	}

}
