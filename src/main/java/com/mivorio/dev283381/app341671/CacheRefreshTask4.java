/*
 * Refreshes cache flags for every playlist entry on a background thread. Back on the UI thread, it
 * tells the list adapter to redraw when any flag changed. doInBackground reads the activity's
 * playlist, audio service and cache service through the radio field. It returns a Boolean, and
 * onPostExecute uses that Boolean to decide whether to call notifyDataSetChanged. Both loops stop
 * early on cancellation, and a cancelled task never touches the adapter.
 */
package com.mivorio.dev283381.app341671;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
  * Background task to manage cache state
  */
final class CacheRefreshTask4 extends AsyncTask {
	
	/**
	 * Activity whose playlist and services are read; the task has no constructor, so this must be
	 * assigned before execute() is called.
	 */
	Radio123570 radio;

	@Override
	protected final Object doInBackground(Object[] params) {
        boolean result;
        if ((this.radio.playlist != null) && (this.radio.audioCacheService != null)) {
            // Both settings are read once per run and apply to every item scanned in that run.
            boolean expire = SettingsFlags.shouldVerifyCachedFiles();
            boolean activate = SettingsFlags.shouldResumeQueued();
            if (this.radio.audioService != null) {
                // isPlaying is true only when the service holds this same playlist, and it gates
                // every state change tied to the current item.
                boolean isPlaying = this.radio.playlist.isSameAs(this.radio.audioService.getPlaylist());
                AudioItem playing = isPlaying ? this.radio.audioService.getCurrentItem() : AudioItem.empty();

                /*
                 * Process the playlist, updating cache status as necessary
                 */
                int count = this.radio.playlist.size();
                // result turns true whenever a cache entry is changed, and that is what makes
                // onPostExecute redraw the list.
                result = false;
                // Checking isCancelled() for each item lets cancel() stop the scan between
                // entries; flags already set stay set.
                for (int i = 0; (i < count) && (!isCancelled()); i++) {
                    AudioItem item = this.radio.playlist.getItem(i);
                    // Null entries are skipped without touching the cache.
                    if (item == null) {
                        continue;
                    }
                    String key = item.getUri();
                    boolean sameItem = item.matches(playing);
                    if (this.radio.audioCacheService.contains(key)) {
                        CacheItem citem = this.radio.audioCacheService.getItem(key);
                        // Cached entries are marked unavailable unless expiry is enabled and the
                        // key's file is cached.
                        if ((citem.isCached()) && (!(expire && this.radio.isCached(key)))) {
                            this.radio.audioCacheService.setAvailable(key, false);
                            result = true;
                        }
                        // A PLAYING or STREAMING entry that is not the service's current item is
                        // reset to STOPPED; for example, track A still marked PLAYING while the
                        // service plays track B gives sameItem false, so A becomes STOPPED.
                        CacheState state = citem.getState();
                        // With resume enabled, a QUEUED entry is downloaded again; this branch
                        // never sets result, so queueing alone does not trigger a redraw.
                        if ((activate) && (state == CacheState.QUEUED)) {
                            /*
                             * Queue it for download if the item is a fetch item
                             */
                            if ((item.isCacheable()) && (!item.isAsset())) {
                                this.radio.audioCacheService.download(item.getUri(), false, false);
                            }
                        } else if (((state == CacheState.PLAYING)
                                || (state == CacheState.STREAMING))
                                && (!isPlaying || !sameItem)) {
                            /*
                             * Update cached status if we are not currently
                             *  streaming at this location
                             */
                            this.radio.audioCacheService.setStatus(key, CacheState.STOPPED);
                            result = true;
                        }
                    }
                    /*
                     * Update current activity state for this item
                     */
                    if ((isPlaying) && (sameItem)) {
                        // For the service's current item, the state comes from the live service:
                        // STREAMING or PLAYING while playing, PAUSED when paused, and unchanged
                        // otherwise; this runs whether or not the cache already contains the key.
                        if (this.radio.audioService.isPlaying()) {
                            if (this.radio.audioService.isStreaming()) {
                                this.radio.audioCacheService.setStatus(key, CacheState.STREAMING);
                                result = true;
                            } else {
                                this.radio.audioCacheService.setStatus(key, CacheState.PLAYING);
                                result = true;
                            }
                        } else if (this.radio.audioService.isPaused()) {
                            this.radio.audioCacheService.setStatus(key, CacheState.PAUSED);
                            result = true;
                        }
                    }
                }
            } else {
                // With no audio service no item can be current, so only the availability check
                // runs.
                int count = this.radio.playlist.size();
                result = false;
                for (int i = 0; (i < count) && !isCancelled(); i++) {
                    AudioItem item = this.radio.playlist.getItem(i);
                    if (item == null) {
                        continue;
                    }
                    String key = item.getUri();
                    if ((this.radio.audioCacheService.contains(key))
                            && (this.radio.audioCacheService.getItem(key).isCached())
                            && (!(expire && this.radio.isCached(key)))) {
                        this.radio.audioCacheService.setAvailable(key, false);
                        result = true;
                    }
                }
            }
        } else {
            if (this.radio.playlist != null) {
                AudioCacheService audioCacheService = this.radio.audioCacheService;
            }
            // With no playlist or no cache service, the task reports no change.
            result = false;
        }
		return new Boolean(result);
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(final Object data) {
        Boolean update = (Boolean) data;
		// A task cancelled after its work finished still skips the redraw; update is unboxed here,
		// so doInBackground must not return null.
		if ((!isCancelled()) && (update)) {
			BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            // If the list has no adapter yet, nothing is redrawn.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
	}
}
