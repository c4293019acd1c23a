/*
 * Walks the playlist in the background and corrects each cache entry the service knows, clearing
 * stale cached flags and stale playing states against the player. It reports whether anything
 * changed, and onPostExecute then redraws the list on the main thread. The task reads the screen's
 * playlist, services and settings directly, so it needs both the playlist and the cache service
 * set before execute; without them it returns false at once.
 */
package com.mivorio.dev283381.app341671;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Lines up Radio123555's cache entries with the files on disk and the player's state, and redraws
 * the list when anything changed.
 */
final class Radio123555CacheSyncTask extends AsyncTask<Object, Integer, Boolean> {
    Radio123555 radio;

    @Override
    protected Boolean doInBackground(Object... args) {
        boolean changed = false;
        if (radio.playlist == null || radio.audioCacheService == null) {
            return changed;
        }
        boolean verifyCached = SettingsFlags.shouldVerifyCachedFiles();
        boolean resumeQueued = SettingsFlags.shouldResumeQueued();
        AudioService service = radio.audioService;
        boolean samePlaylist = service != null && radio.playlist.isSameAs(service.getPlaylist());
        AudioItem currentItem = samePlaylist ? service.getCurrentItem() : AudioItem.empty();
        for (int i = 0; i < radio.playlist.size() && !isCancelled(); i++) {
            AudioItem item = radio.playlist.getItem(i);
            String uri = item.getUri();
            boolean isCurrent = item.matches(currentItem);
            if (radio.audioCacheService.contains(uri)) {
                CacheItem cacheItem = radio.audioCacheService.getItem(uri);
                // An entry marked cached is marked unavailable unless verification is on and the
                // file exists, so with verification off every cached entry is marked unavailable.
                if (cacheItem.isCached() && !(verifyCached && radio.isCached(uri))) {
                    radio.audioCacheService.setAvailable(uri, false);
                    changed = true;
                }
                CacheState state = cacheItem.getState();
                // Queued entries resume downloading only with a player service and the resume
                // setting on, and never for uncacheable or asset items; a playing or streaming
                // entry that is not the current item is reset to stopped.
                if (service != null && resumeQueued && state == CacheState.QUEUED) {
                    if (item.isCacheable() && !item.isAsset()) {
                        radio.audioCacheService.download(uri, false, false);
                    }
                } else if (service != null && (state == CacheState.PLAYING || state == CacheState.STREAMING) && !isCurrent) {
                    radio.audioCacheService.setStatus(uri, CacheState.STOPPED);
                    changed = true;
                }
            }
            // The current item of the service's playlist gets its live status, where paused wins
            // over streaming, which wins over playing.
            if (samePlaylist && isCurrent && (service.isPlaying() || service.isPaused())) {
                radio.audioCacheService.setStatus(uri, service.isPaused() ? CacheState.PAUSED
                        : service.isStreaming() ? CacheState.STREAMING : CacheState.PLAYING);
                changed = true;
            }
        }
        return changed;
    }

    @Override
    protected void onPostExecute(Boolean changed) {
        BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
        // A cancelled task or an unchanged cache leaves the list as it is.
        if (!isCancelled() && changed && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
