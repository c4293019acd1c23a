/*
 * Walks Radio123558's playlist off the main thread and brings each track's cache entry in line
 * with the files and the player. A cached flag is cleared unless verification is on and the file
 * is found. Queued downloads are resumed, and rows marked playing or streaming that are not the
 * current item are stopped. The current item is marked PLAYING, PAUSED or STREAMING from the
 * player. The task returns whether anything changed, and onPostExecute redraws the adapter on the
 * main thread only in that case.
 */
package com.mivorio.dev283381.app341671;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Brings the cache states of Radio123558's rows in line with the cache files and the player, and
 * redraws the list when one changed.
 */
final class PlaylistLoaderTask extends AsyncTask<Void, Void, Boolean> {
   final Radio123558 radio;

   PlaylistLoaderTask(Radio123558 radio) {
      this.radio = radio;
   }

   @Override
   protected final Boolean doInBackground(Void... params) {
      Playlist playlist = this.radio.playlist;
      AudioCacheService cache = this.radio.cacheService;
      AudioService player = this.radio.audioService;
      boolean changed = false;
      // Without a playlist or a cache service there is nothing to check, and false means no
      // redraw.
      if(playlist == null || cache == null) {
         return changed;
      }

      // The player's current item is used only when the player holds this same playlist. Otherwise
      // an empty item is matched, so no row counts as current.
      boolean samePlaylist = player != null && playlist.isSamePlaylist(player.getPlaylist());
      AudioItem current = samePlaylist ? player.getCurrentItem() : AudioItem.empty();
      // isCancelled is checked on every row, so a cancel ends the walk and keeps the changes made
      // so far.
      for(int i = 0; i < playlist.size() && !this.isCancelled(); ++i) {
         AudioItem item = playlist.getItem(i);
         String uri = item.getUri();
         boolean isCurrent = item.matches(current);
         if(cache.contains(uri)) {
            // A cached flag is kept only while its file is still on disk.
            if(cache.getItem(uri).isCached() && !(SettingsFlags.shouldVerifyCachedFiles() && Radio123558.isCached(this.radio, uri))) {
               cache.setAvailable(uri, false);
               changed = true;
            }

            CacheState state = cache.getStatus(uri);
            if(state == CacheState.QUEUED && SettingsFlags.shouldResumeQueued() && item.isCacheable()) {
               // A resumed download does not set changed, so it alone does not redraw the list.
               cache.download(uri, false, false);
            } else if((state == CacheState.PLAYING || state == CacheState.STREAMING) && !isCurrent) {
               cache.setStatus(uri, CacheState.STOPPED);
               changed = true;
            }
         }

         // Runs for the current item even when the cache had no entry for its uri.
         if(isCurrent && (player.isPlaying() || player.isPaused())) {
            cache.setStatus(uri, player.isPaused() ? CacheState.PAUSED : player.isStreaming() ? CacheState.STREAMING : CacheState.PLAYING);
            changed = true;
         }
      }

      return changed;
   }

   @Override
   protected final void onPostExecute(Boolean changed) {
      BaseAdapter adapter = (BaseAdapter)this.radio.getListAdapter();
      if(changed && adapter != null) {
         adapter.notifyDataSetChanged();
      }
   }
}
