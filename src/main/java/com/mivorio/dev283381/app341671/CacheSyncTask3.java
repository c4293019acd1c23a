/*
 * Reconciles each entry of a Radio123565 playlist with the audio cache service on a background
 * thread, then refreshes the list adapter if anything changed. Entries the cache reports as cached
 * may be marked unavailable, queued entries may be downloaded, and the audio service's play state
 * for its current item is written into the cache. The radio field must be set before execute; the
 * result is a Boolean telling whether any cache entry was changed.
 */
package com.mivorio.dev283381.app341671;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask3 extends AsyncTask {

	@Override
	protected final Object doInBackground(Object[] params) {
		boolean updated = false;
		
		// With no playlist or no cache service the task does nothing and returns false, so no
		// adapter refresh follows.
		if (this.radio.playlist != null && this.radio.audioCacheService != null) {
			boolean autoKeep = SettingsFlags.shouldVerifyCachedFiles();
			boolean autoCache = SettingsFlags.shouldResumeQueued();
			
			if (this.radio.audioService != null) {
				boolean serviceMatch = this.radio.playlist.isSamePlaylist(this.radio.audioService.getPlaylist());
				// If the service holds a different playlist, AudioItem.empty() is used as the
				// current item, and the block that copies play state is skipped because
				// serviceMatch is false.
				AudioItem currentItem = serviceMatch ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
				
				int playlistSize = this.radio.playlist.size();
				int index = 0;
				
				// Cancellation is checked before each entry, so a cancelled run stops partway and
				// keeps the changes already made.
				while (index < playlistSize && !this.isCancelled()) {
					AudioItem item = this.radio.playlist.getItem(index);
					if (item != null) {
						String itemId = item.getUri();
						boolean isCurrentItem = item.matches(currentItem);
						
						if (this.radio.audioCacheService.contains(itemId)) {
							CacheItem cacheItem = this.radio.audioCacheService.getItem(itemId);
							
							// An available entry becomes unavailable unless the keep setting is on
							// and isTrackCached returns true for this id.
							if (cacheItem.isCached() && !(autoKeep && this.radio.isTrackCached(itemId))) {
								this.radio.audioCacheService.setAvailable(itemId, false);
								updated = true;
							}
							
							CacheState state = cacheItem.getState();
							
							// Queued entries are downloaded only when the resume setting is on and
							// the item is cacheable and not an asset; the STOPPED reset below is
							// then skipped for them.
							if (autoCache && state == CacheState.QUEUED) {
								if (item.isCacheable() && !item.isAsset()) {
									this.radio.audioCacheService.download(item.getUri(), false, false);
								}
							} else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!serviceMatch || !isCurrentItem)) {
								this.radio.audioCacheService.setStatus(itemId, CacheState.STOPPED);
								updated = true;
							}
						}
						
						// This runs even when the cache lacks the id: playing maps to STREAMING or
						// PLAYING by isStreaming, paused maps to PAUSED, and any other state
						// leaves the entry unchanged.
						if (serviceMatch && isCurrentItem) {
							if (this.radio.audioService.isPlaying()) {
								if (this.radio.audioService.isStreaming()) {
									this.radio.audioCacheService.setStatus(itemId, CacheState.STREAMING);
									updated = true;
								} else {
									this.radio.audioCacheService.setStatus(itemId, CacheState.PLAYING);
									updated = true;
								}
							} else if (this.radio.audioService.isPaused()) {
								this.radio.audioCacheService.setStatus(itemId, CacheState.PAUSED);
								updated = true;
							}
						}
					}
					index++;
				}
			} else {
				// Without an audio service only the availability check runs; no state is changed
				// and no download starts.
				int playlistSize = this.radio.playlist.size();
				int index = 0;
				
				while (index < playlistSize && !this.isCancelled()) {
					AudioItem item = this.radio.playlist.getItem(index);
					if (item != null) {
						String itemId = item.getUri();
						
						if (this.radio.audioCacheService.contains(itemId)) {
							CacheItem cacheItem = this.radio.audioCacheService.getItem(itemId);
							
							if (cacheItem.isCached() && !(autoKeep && this.radio.isTrackCached(itemId))) {
								this.radio.audioCacheService.setAvailable(itemId, false);
								updated = true;
							}
						}
					}
					index++;
				}
			}
		}
		
		return updated;
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(Object object) {
		Boolean updated = (Boolean)object;
		
		// Only a run that was not cancelled and changed at least one entry notifies the adapter so
		// the list redraws.
		if (!this.isCancelled() && updated.booleanValue()) {
			BaseAdapter adapter = (BaseAdapter)this.radio.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Set by the caller before execute; read both on the background thread and in onPostExecute.
	 */
	Radio123565 radio;
}
