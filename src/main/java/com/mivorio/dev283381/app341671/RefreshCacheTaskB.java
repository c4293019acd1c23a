/*
 * Brings the cache service's entry for each playlist item of a Radio123549 in line with the
 * current settings and playback state, off the UI thread. CacheServiceConnection3 creates it once
 * the cache service is bound, sets radio, stores it in pendingTask and executes it. doInBackground
 * may clear an item's availability or rewrite its status, raising a flag each time it does.
 * onPostExecute then redraws the list if the flag is set. Without an audio service, only the
 * availability check runs.
 */
package com.mivorio.dev283381.app341671;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * This implements the AsyncTask which refreshes the cache states of the playlist items.
 */
final class RefreshCacheTaskB extends AsyncTask {

    /**
     * Must be set before execute, because doInBackground dereferences it first.
     */
    Radio123549 radio; // Outer class reference

    @Override
    protected final Object doInBackground(final Object[] params) { // Background thread
        if (radio.playlist == null || radio.cacheService == null) {
            if (radio.playlist != null) {
                AudioCacheService cacheService = radio.cacheService;
            }
            // With no playlist or no cache service nothing is changed, and false means no redraw.
            return new Boolean(false);
        }
        boolean refreshCache = false;
        // Settings are read once per run; a change made during the loop applies on the next
        // refresh.
        final boolean cacheCheckIsChecked = SettingsFlags.shouldVerifyCachedFiles();
        final boolean waitForWifiIsChecked = SettingsFlags.shouldResumeQueued();
        if (radio.audioService != null) { // If the audio service is available
            // Both the STOPPED demotion and the later promotion also require this flag. When the
            // playlists differ, every PLAYING or STREAMING item is stopped and none is promoted.
            boolean currentPlaylistIsCurrentAudioListIsPlaying = radio.playlist.isSameAs(radio.audioService.getPlaylist());
            AudioItem currentItem;
            if (currentPlaylistIsCurrentAudioListIsPlaying) {
                // The audio service holds this playlist, so use its current item
                currentItem = radio.audioService.getCurrentItem();
            } else {
                // Otherwise there is no current item
                currentItem = AudioItem.empty();
            }
            final int playlistItemCount = radio.playlist.size();
            // Checked before each item. Writes made before a cancel remain in the cache service,
            // but the list is not redrawn.
            for (int i = 0; i < playlistItemCount && !isCancelled(); i++) {
                AudioItem item = radio.playlist.getItem(i);
                if (item != null) {
                    final String itemUrl = item.getUri();
                    boolean itemIsCurrentItem = (item.matches(currentItem));
                    if (radio.cacheService.contains(itemUrl)) {
                        // Get the cache item
                        CacheItem ci = radio.cacheService.getItem(itemUrl);
                        // Unlock a locked item unless the cache check finds it in a playlist
                        if (ci.isCached()) {
                            // Example: with verification off, every cached item loses
                            // availability; with it on, only items that isInSomePlaylist rejects.
                            if (!cacheCheckIsChecked || !radio.isInSomePlaylist(itemUrl)) {
                                radio.cacheService.setAvailable(itemUrl, false);
                                refreshCache = true;
                            }
                        }
                        CacheState state = ci.getState();
                        // A QUEUED item restarts its download only when the resume setting is on
                        // and the item is cacheable and not yet cached. This leaves the flag
                        // unchanged, so no redraw follows from it alone. Because of the else, a
                        // QUEUED item never reaches the PLAYING or STREAMING test.
                        if (waitForWifiIsChecked && state == CacheState.QUEUED) {
                            if (item.isCacheable()) {
                                if (!ci.isCached()) {
                                    radio.cacheService.download(item.getUri(), false, false);
                                }
                            }
                        } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                            // Items that are no longer playing are marked as stopped
                            if (!currentPlaylistIsCurrentAudioListIsPlaying || !itemIsCurrentItem) {
                                radio.cacheService.setStatus(itemUrl, CacheState.STOPPED);
                                refreshCache = true;
                            }
                        }
                    }
                    // When the service is neither playing nor paused, the current item's status is
                    // left unchanged.
                    if (currentPlaylistIsCurrentAudioListIsPlaying && itemIsCurrentItem) {
                        if (radio.audioService.isPlaying()) {
                            if (radio.audioService.isStreaming()) { // Streaming
                                radio.cacheService.setStatus(itemUrl, CacheState.STREAMING);
                                refreshCache = true;
                            } else { // Playing
                                radio.cacheService.setStatus(itemUrl, CacheState.PLAYING);
                                refreshCache = true;
                            }
                        } else if (radio.audioService.isPaused()) {
                            radio.cacheService.setStatus(itemUrl, CacheState.PAUSED);
                            refreshCache = true;
                        }
                    }
                }
            }
        } else { // If the audio service is not available
            final int playlistItemCount = radio.playlist.size();
            for (int i = 0; i < playlistItemCount && !isCancelled(); i++) {
                AudioItem item = radio.playlist.getItem(i);
                if (item != null) {
                    final String itemUrl = item.getUri();
                    if (radio.cacheService.contains(itemUrl)) {
                        CacheItem ci = radio.cacheService.getItem(itemUrl);
                        if (ci.isCached()) {
                            if (!cacheCheckIsChecked || !radio.isInSomePlaylist(itemUrl)) {
                                radio.cacheService.setAvailable(itemUrl, false);
                                refreshCache = true;
                            }
                        }
                    }
                }
            }            
        }
        return new Boolean(refreshCache);
    }

    @Override
    protected final void onCancelled() { // UI thread
        // Do nothing
    }

    @Override
    protected final void onPostExecute(final Object result) { // UI thread
        Boolean b = (Boolean)result;
        // A cancelled task never redraws the list.
        if (isCancelled()) {
            return;
        }
        if (b) {
            ListAdapter adapter = radio.getListAdapter();
            if (adapter != null) {
                // Any adapter that is not a BaseAdapter makes this cast throw ClassCastException.
                BaseAdapter ba = (BaseAdapter)adapter;
                ba.notifyDataSetChanged();
            }
        }
    }
}
