/*
 * Reconciles the Radio123554 playlist with its cache service on a background thread, started by
 * CacheConnection once the service is bound. It marks cached entries unavailable, downloads queued
 * items and copies the playback state into the entries' statuses. Then, on the UI thread, it
 * notifies the list adapter if any entry changed. Only onPostExecute touches views.
 */
package com.mivorio.dev283381.app341671;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaylistLoadTask3 extends AsyncTask<Object, Integer, Boolean> {
    Radio123554 activity;

    @Override
    protected Boolean doInBackground(Object... arg0) {
        boolean changed = false;

        // This returns false without work when the playlist or cacheService is missing, so the
        // adapter is not notified.
        if (activity.playlist == null || activity.cacheService == null) {
            return Boolean.valueOf(changed);
        }

        // Both settings are read once, before the loop, and hold for the whole run.
        boolean autoCacheCompleted = SettingsFlags.shouldVerifyCachedFiles();
        boolean autoPlayNext = SettingsFlags.shouldResumeQueued();

        if (activity.audioService != null) {
            // When the service holds another playlist, playlistRunning is false. The final status
            // block is then skipped for every item, and only stale PLAYING or STREAMING entries
            // are stopped.
            boolean playlistRunning = activity.playlist.isSameAs(activity.audioService.getPlaylist());
            AudioItem playing = playlistRunning ? activity.audioService.getCurrentItem() : AudioItem.empty();
            int size = activity.playlist.size();

            for (int i = 0; i < size; i++) {
                // Cancellation is checked per item; entries changed before it stay changed.
                if (isCancelled()) {
                    break;
                }

                AudioItem item = activity.playlist.getItem(i);

                if (item == null) {
                    continue;
                }

                String key = item.getUri();
                boolean isCurrent = item.matches(playing);

                if (activity.cacheService.contains(key)) {
                    CacheItem cacheItem = activity.cacheService.getItem(key);

                    // A complete entry is marked unavailable unless the autoCacheCompleted flag is
                    // set and the item is cached.
                    if (cacheItem.isCached() && (!(autoCacheCompleted && activity.isCached(key)))) {
                        activity.cacheService.setAvailable(key, false);
                        changed = true;
                    }

                    CacheState state = cacheItem.getState();

                    // Queued entries download only when autoPlayNext is set and the item is
                    // cacheable and not an asset. Downloading leaves changed untouched.
                    if (autoPlayNext && state == CacheState.QUEUED) {
                        if (item.isCacheable() && !item.isAsset()) {
                            activity.cacheService.download(item.getUri(), false, false);
                        }
                    } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                        // For example, a STREAMING entry for a track other than the current one of
                        // the running playlist becomes STOPPED and sets changed.
                        if (!playlistRunning || !isCurrent) {
                            activity.cacheService.setStatus(key, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                }

                // This is not tied to a cache entry existing. The current item gets STREAMING or
                // PLAYING while the service plays, PAUSED while it is paused, and no change
                // otherwise.
                if (playlistRunning && isCurrent) {
                    if (activity.audioService.isPlaying()) {
                        if (activity.audioService.isStreaming()) {
                            activity.cacheService.setStatus(key, CacheState.STREAMING);
                            changed = true;
                        } else {
                            activity.cacheService.setStatus(key, CacheState.PLAYING);
                            changed = true;
                        }
                    } else if (activity.audioService.isPaused()) {
                        activity.cacheService.setStatus(key, CacheState.PAUSED);
                        changed = true;
                    }
                }
            }
        } else {
            // Without a playback service, only the availability rule is applied.
            int size = activity.playlist.size();

            for (int i = 0; i < size; i++) {
                if (isCancelled()) {
                    break;
                }

                AudioItem item = activity.playlist.getItem(i);

                if (item == null) {
                    continue;
                }

                String key = item.getUri();

                if (activity.cacheService.contains(key)) {
                    CacheItem cacheItem = activity.cacheService.getItem(key);

                    if (cacheItem.isCached() && (!(autoCacheCompleted && activity.isCached(key)))) {
                        activity.cacheService.setAvailable(key, false);
                        changed = true;
                    }
                }
            }
        }

        return Boolean.valueOf(changed);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (isCancelled()) {
            return;
        }

        // The adapter is notified only when an entry changed, and a cancelled run never reaches
        // this point.
        if (result.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onCancelled() {
    }
}
