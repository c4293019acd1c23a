/*
 * Copies FileDownloader progress into the owning service's cache and rebroadcasts it under the
 * service's own actions. Each broadcast is keyed by its source URI. It is used only when the URI
 * is non-empty and service.cache contains it, so downloads for unknown entries are ignored.
 * DOWNLOADING sets that status and rebroadcasts. DOWNLOADED marks the entry available with status
 * DOWNLOADED and forwards autoplay. CANCELLED only records the status. ERROR records it and
 * broadcasts either the message or a generic error.
 */
package com.mivorio.dev283381.app341671;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles FileDownloader broadcasts
 */
public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
    
	final AudioCacheService service;
	
	public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (AudioCacheService.DOWNLOADER_BROADCAST_DOWNLOADING.equals(action)) {

			String fromUri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
			if (fromUri != null && fromUri.length() > 0) {
				// onDestroy unregisters this receiver before it sets the service's cache to null.
				if (service.cache.contains(fromUri)) {
	                String toPath = intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH);
					service.cache.setStatus(fromUri, CacheState.DOWNLOADING);
		            service.broadcastDownloading(fromUri, toPath);
				}
			}
		}
		// This is a separate if, not an else-if, but the action cannot equal both constants, so at
		// most one branch runs.
		if (AudioCacheService.DOWNLOADER_BROADCAST_DOWNLOADED.equals(action)) {

			String fromUri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
			if (fromUri != null && fromUri.length() > 0) {
				if (service.cache.contains(fromUri)) {
					String toPath = intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH);
					service.cache.setAvailable(fromUri, true);
					service.cache.setStatus(fromUri, CacheState.DOWNLOADED);
                    // autoplay is false when the downloader omits it, and it is only passed on
                    // here.
                    boolean autoplay = intent.getBooleanExtra(AudioCacheService.EXTRA_AUTOPLAY, false);
					service.broadcastDownloaded(fromUri, toPath, autoplay);
				}
			}
			
		} else if (AudioCacheService.DOWNLOADER_BROADCAST_CANCELLED.equals(action)) {

			String fromUri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
			if (fromUri != null && fromUri.length() > 0) {
				if (service.cache.contains(fromUri)) {
					// A cancel records the status but sends no broadcast from this receiver.
					service.cache.setStatus(fromUri, CacheState.CANCELLED);
				}
			}
			
		} else if (AudioCacheService.DOWNLOADER_BROADCAST_ERROR.equals(action)) {
			
	    	String fromUri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
			if (fromUri != null && fromUri.length() > 0) {
				if (service.cache.contains(fromUri)) {
					service.cache.setStatus(fromUri, CacheState.ERROR);
		    		String message = intent.getStringExtra(AudioCacheService.EXTRA_ERROR_MESSAGE);
		    		// A non-empty message goes to broadcastErrorFile, which puts it in EXTRA_FILE
		    		// rather than EXTRA_ERROR_MESSAGE. A missing or empty message falls back to
		    		// broadcastError, which sends an empty EXTRA_FILE.
		    		if (message != null && message.length() > 0) {
		    			service.broadcastErrorFile(message);
		    		} else {
		    			service.broadcastError();
		    		}
				}
			}
			
			
		}
	}

}
