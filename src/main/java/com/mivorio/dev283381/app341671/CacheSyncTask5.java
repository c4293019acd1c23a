package com.mivorio.dev283381.app341671;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

//Cache sync task (syncs playlist/service/cache data before updating the UI)
final class CacheSyncTask5 extends AsyncTask<Void, Void, Boolean> {
  /**
   * Must be set before the task runs, because doInBackground reads it without a null check.
   */
  Radio123568 radio;

  public final void onCancelled() {
  //Do nothing
  }

  /**
   * Runs off the UI thread. It returns true only if some entry was uncached or had its state
   * changed, and only then is the list redrawn.
   */
  public final Boolean doInBackground(Void[] p) {
  boolean song;
    if (radio.playlist != null && radio.audioCacheService != null) {
      boolean keepCache;
      //Get preferences
      keepCache = SettingsFlags.shouldVerifyCachedFiles();
      // When set, entries still in QUEUED state are handed to download during the sweep.
      boolean b = SettingsFlags.shouldResumeQueued();
      if (radio.audioService != null) {
        //Service is running, so check if current playlist is the one playing and
        //sync cache state for playing song
        boolean isCurrentPlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
        // For any other playlist, an empty item is used for comparison, so no entry counts as the
        // playing one.
        AudioItem i = isCurrentPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
        int count;

        //Loop through all songs in playlist checking cache
        count = radio.playlist.size();
        song = false;
        // Cancellation is checked on every pass, so the sweep can stop midway; changes already
        // made stay in place.
        for (int index = 0; index < count && !isCancelled(); index++) {
          AudioItem audioItem = radio.playlist.getItem(index);
          if (audioItem != null) {
            String url = audioItem.getUri();
            //Check if current song is in fact the playing song
            boolean isPlayingItem = audioItem.matches(i);
            if (radio.audioCacheService.contains(url)) {
              //Uncache the song unless it should be kept
              CacheItem cacheItem = radio.audioCacheService.getItem(url);
              // The cached file is kept only when keepCache is on and the item qualifies. In every
              // other case it is uncached.
              if (cacheItem.isCached() && (!keepCache || !radio.isTrackCached(url))) {
                radio.audioCacheService.setAvailable(url, false);
                song = true;
              }
              CacheState songState = cacheItem.getState();
              if (b && songState == CacheState.QUEUED) {
                // Items that cannot be cached, or that come from a local source, stay queued.
                if (audioItem.isCacheable() && !audioItem.isAsset()) {
                  radio.audioCacheService.download(audioItem.getUri(), false, false);
                }
              //Change state to stopped if song isn't the playing song, or isn't the current playlist
              } else if ((songState == CacheState.PLAYING || songState == CacheState.STREAMING) && (!isCurrentPlaylist || !isPlayingItem)) {
                radio.audioCacheService.setStatus(url, CacheState.STOPPED);
                song = true;
              }
            }
            //Check playing state
            if (isCurrentPlaylist && isPlayingItem) {
              if (radio.audioService.isPlaying()) {
                if (radio.audioService.isStreaming()) {
                  //Check for streaming
                  radio.audioCacheService.setStatus(url, CacheState.STREAMING);
                  song = true;
                } else {
                  radio.audioCacheService.setStatus(url, CacheState.PLAYING);
                  song = true;
                }
              } else if (radio.audioService.isPaused()) {
                radio.audioCacheService.setStatus(url, CacheState.PAUSED);
                song = true;
              }
            }
          }
        }
      } else
      
      // Service is not running, so only uncache items
      {
        int count;

        count = radio.playlist.size();
        song = false;
        for (int index = 0; index < count && !isCancelled(); index++) {
          AudioItem audioItem = radio.playlist.getItem(index);
          if (audioItem != null) {
            String url = audioItem.getUri();
            if (radio.audioCacheService.contains(url)) {
              //Uncache the song unless it should be kept
              CacheItem cacheItem = radio.audioCacheService.getItem(url);
              if (cacheItem.isCached() && (!keepCache || !radio.isTrackCached(url))) {
                radio.audioCacheService.setAvailable(url, false);
                song = true;
              }
            }
          }
        }
      }
    } else {
      // Without both the playlist and the cache service nothing is touched, so no change is
      // reported.
      boolean unchanged = false;
      if (radio.playlist != null) {
AudioCacheService cacheService = radio.audioCacheService;
}
      song = unchanged;
    }
    return new Boolean(song);
  }

  public final void onPostExecute(Boolean result) {
    // The result is never null here. The redraw is skipped when the task was cancelled or nothing
    // changed.
    if (!isCancelled() && result) {
      //Update UI
      BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }
  }
}
