/*
 * Brings the cache service's per-item records in line with the radio's playlist on a background
 * thread, then redraws the list if anything changed. doInBackground walks the playlist once. It
 * clears availability on cached entries, resumes QUEUED downloads when that setting is on, and
 * resets stale PLAYING or STREAMING records to STOPPED. With a bound audio service, the item
 * matching its current track in the same playlist gets PLAYING, STREAMING or PAUSED. The
 * constructor leaves radio null, so the caller must assign it before execute.
 */
package com.mivorio.dev283381.app341671;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask3 extends AsyncTask {
    Radio123559 radio;

    CacheRefreshTask3() {
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean updated = false;
        // With no playlist or no cache service, no record is touched and the result is false.
        if (this.radio.playlist != null && this.radio.audioCacheService != null) {
            boolean allowDuplicates = SettingsFlags.shouldVerifyCachedFiles();
            boolean autoDownload = SettingsFlags.shouldResumeQueued();
            if (this.radio.audioService != null) {
                // When the service holds another playlist, serviceItem falls back to
                // AudioItem.empty(). The live-state block below is then skipped for every item,
                // because it also requires sameList.
                boolean sameList = this.radio.playlist.isSameAs(this.radio.audioService.getPlaylist());
                AudioItem serviceItem = sameList ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.radio.playlist.size();
                // isCancelled is checked before each item, so a cancel stops the walk part way and
                // returns whatever changes were already counted.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = this.radio.playlist.getItem(i);
                    if (item != null) {
                        String itemId = item.getUri();
                        boolean matchesServiceTrack = item.matches(serviceItem);
                        if (this.radio.audioCacheService.contains(itemId)) {
                            CacheItem cacheItem = this.radio.audioCacheService.getItem(itemId);
                            // An available entry is marked unavailable unless verification is
                            // on and isCached finds its file.
                            if (cacheItem.isCached() && (!allowDuplicates || !this.radio.isCached(itemId))) {
                                this.radio.audioCacheService.setAvailable(itemId, false);
                                updated = true;
                            }
                            CacheState state = cacheItem.getState();
                            // With autoDownload on, a QUEUED record never reaches the STOPPED
                            // branch, even when the download is skipped for an asset or a
                            // non-cacheable item.
                            if (autoDownload && state == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.isAsset()) {
                                    this.radio.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!sameList || !matchesServiceTrack)) {
                                // A record still PLAYING or STREAMING that is not the service's
                                // current track in this playlist is reset.
                                this.radio.audioCacheService.setStatus(itemId, CacheState.STOPPED);
                                updated = true;
                            }
                        }
                        // This runs whether or not contains(itemId) held, and playing is checked
                        // before paused. A service that is neither leaves the record unchanged.
                        if (sameList && matchesServiceTrack) {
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
                }
            } else {
                // Without a bound audio service, only availability is brought in line; play states
                // and queued downloads stay as they are.
                int count = this.radio.playlist.size();
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = this.radio.playlist.getItem(i);
                    if (item != null) {
                        String itemId = item.getUri();
                        if (this.radio.audioCacheService.contains(itemId)) {
                            CacheItem cacheItem = this.radio.audioCacheService.getItem(itemId);
                            if (cacheItem.isCached() && (!allowDuplicates || !this.radio.isCached(itemId))) {
                                this.radio.audioCacheService.setAvailable(itemId, false);
                                updated = true;
                            }
                        }
                    }
                }
            }
        } else if (this.radio.playlist != null) {
            AudioCacheService service = this.radio.audioCacheService;
        }
        return new Boolean(updated);
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean updated = (Boolean) result;
        // The adapter is redrawn only if some record changed and the task was not cancelled; a
        // null adapter is skipped.
        if (!isCancelled() && updated.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected final void onCancelled() {
    }
}
