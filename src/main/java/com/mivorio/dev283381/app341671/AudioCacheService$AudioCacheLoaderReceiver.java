/*
 * Receives the result broadcasts of a cache load and applies them to the owning AudioCacheService.
 * A LOADED result replaces the service's map with the parcelled one and records it as loadedFile.
 * LOADED, CANCELLED and ERROR each clear the loading flag and loadingFile, and rebroadcast an
 * outcome. A result is used only when its file name equals service.loadingFile, so replies for a
 * load that has since been replaced are ignored.
 */
package com.mivorio.dev283381.app341671;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
	
	final AudioCacheService service;
	
	public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (AudioCacheService.LOADER_BROADCAST_LOADED.equals(action)) {

			String file = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
			if (file != null) {
				// A result for any other file is dropped. For example, a reply for a.dat that
				// arrives after loadCache("b.dat") has set loadingFile to b.dat does nothing.
				if (file.equals(service.loadingFile)) {
					service.loadedFile = file;
                    service.cache = (AudioCacheMap)intent.getParcelableExtra(AudioCacheService.EXTRA_AUDIO_CACHE);
                    // Note that if the pendingLoad doesn't match loadingFile, then there is a more recent
                    // load pending. We just retain pendingLoad, then.
                    if (file.equals(service.pendingLoad)) {
                    	service.pendingLoad = "";
                    }
					// The new unparcelled map gets its listener here; the listener set in onCreate
					// belonged to the map being replaced.
					service.cache.setListener(new LoadedCacheListener(this));
					service.broadcastLoaded(file);
                    service.loading = false;
                    // Clearing loadingFile lets a later loadCache of the same name start again,
                    // because loadCache skips a file equal to loadingFile.
                    service.loadingFile = "";
                }
			}
			
		} else if (AudioCacheService.LOADER_BROADCAST_CANCELLED.equals(action)) {

			String file = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
			if (file != null) {
				if (file.equals(service.loadingFile)) {
					// Cancel and error leave the current map and loadedFile as they were.
					service.broadcastCancelled(file);
                    service.loading = false;
                    service.loadingFile = "";
				}
			}
			
		} else if (AudioCacheService.LOADER_BROADCAST_ERROR.equals(action)) {
			
			String file = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
			if (file != null) {
				if (file.equals(service.loadingFile)) {
					service.broadcastError();
					service.loading = false;
					service.loadingFile = "";
				}
			}
			
		}
	}

}
