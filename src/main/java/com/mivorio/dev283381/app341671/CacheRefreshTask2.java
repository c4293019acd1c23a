/*
 * Runs in the background over Radio123552's playlist and brings each item's entry in the audio
 * cache service into line with the cache contents and with the audio service's playback state. It
 * returns whether anything was written. onPostExecute then refreshes the list adapter on the UI
 * thread, but only if something changed. The radio field must be set before execute(). Cancelling
 * stops the walk at the next item and skips the refresh.
 */
package com.mivorio.dev283381.app341671;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask2 extends AsyncTask<Void, Void, Boolean> {
    /**
     * Must be assigned before execute(), because doInBackground dereferences it without a null
     * check.
     */
    Radio123552 radio;

    CacheRefreshTask2() {
    }

    @Override
    protected Boolean doInBackground(Void... args) {
        // Becomes true on any availability or status write, so the adapter is refreshed only when
        // an entry actually changed.
        boolean changed = false;
        // Returns false without doing any work when the playlist or the cache service is absent,
        // for example before the cache service has connected.
        if (radio.playlist == null || radio.audioCacheService == null) {
            return Boolean.valueOf(changed);
        }
        // Both settings are read once per run, so a change made during the walk takes effect on
        // the next run.
        boolean freeIfCached = SettingsFlags.shouldVerifyCachedFiles();
        boolean preload = SettingsFlags.shouldResumeQueued();
        if (radio.audioService != null) {
            // When this activity's playlist is not the one playing, no item can count as current,
            // so every PLAYING or STREAMING marker below gets reset.
            boolean playingThisPlaylist = radio.playlist.isSameAs(radio.audioService.getPlaylist());
            // Stand-in when nothing from this playlist is playing
            AudioItem currentItem = playingThisPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
            int count = radio.playlist.size();
            // isCancelled() is checked before each item, so cancel(true) ends the walk at the next
            // item; statuses already written stay.
            for (int i = 0; i < count && !isCancelled(); i++) {
                AudioItem item = radio.playlist.getItem(i);
                if (item != null) {
                    String cacheKey = item.getUri();
                    boolean isCurrentItem = item.matches(currentItem);
                    if (radio.audioCacheService.contains(cacheKey)) {
                        CacheItem cacheItem = radio.audioCacheService.getItem(cacheKey);
                        // A cached entry is marked unavailable unless the cache check is on and
                        // its file is still in the cache.
                        if (cacheItem.isCached() && (!freeIfCached || !radio.isCached(cacheKey))) {
                            radio.audioCacheService.setAvailable(cacheKey, false);
                            changed = true;
                        }
                        CacheState state = cacheItem.getState();
                        // With preload on, queued items are downloaded only if they are cacheable
                        // and not assets.
                        if (preload && state == CacheState.QUEUED) {
                            if (item.isCacheable() && !item.isAsset()) {
                                radio.audioCacheService.download(item.getUri(), false, false);
                            }
                        } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!playingThisPlaylist || !isCurrentItem)) {
                            radio.audioCacheService.setStatus(cacheKey, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                    // Runs even when the cache had no entry for the key. When the service is
                    // neither playing nor paused, nothing is written for the current item.
                    if (playingThisPlaylist && isCurrentItem) {
                        if (radio.audioService.isPlaying()) {
                            if (radio.audioService.isStreaming()) {
                                radio.audioCacheService.setStatus(cacheKey, CacheState.STREAMING);
                                changed = true;
                            } else {
                                radio.audioCacheService.setStatus(cacheKey, CacheState.PLAYING);
                                changed = true;
                            }
                        } else if (radio.audioService.isPaused()) {
                            radio.audioCacheService.setStatus(cacheKey, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            // Without an audio service, only availability is reconciled, and playback markers are
            // left as they are.
            int count2 = radio.playlist.size();
            for (int j = 0; j < count2 && !isCancelled(); j++) {
                AudioItem item = radio.playlist.getItem(j);
                if (item != null) {
                    String cacheKey = item.getUri();
                    if (radio.audioCacheService.contains(cacheKey)
                            && radio.audioCacheService.getItem(cacheKey).isCached()
                            && (!freeIfCached || !radio.isCached(cacheKey))) {
                        radio.audioCacheService.setAvailable(cacheKey, false);
                        changed = true;
                    }
                }
            }
        }
        return Boolean.valueOf(changed);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // result is never null, since doInBackground returns a boxed boolean on every path.
        if (!isCancelled() && result.booleanValue()) {
            BaseAdapter listAdapter = (BaseAdapter) radio.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Does nothing, so the entries a cancelled run has already changed are not undone and the list
     * is not refreshed.
     */
    @Override
    protected void onCancelled() {
    }
}
