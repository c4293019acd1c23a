/*
 * Runs off the UI thread over the owner's playlist, marking cached entries unavailable when they
 * fail the check, resetting stale play states and copying the player's current state into the
 * cache service. It returns whether any entry changed, and onPostExecute then refreshes the list
 * adapter on the UI thread. Both the playlist and the cache service must be set; without the audio
 * service only the availability check runs.
 */
package com.mivorio.dev283381.app341671;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache states of the playlist items in line with the cache and the player
final class CacheSyncTask extends AsyncTask {
   Radio123546 radio;

   @Override
   protected final Object doInBackground(Object[] params) {
      boolean changed;
      if(this.radio.radioPlaylist != null && this.radio.cacheService != null) {
         // The two settings flags are read once per run and applied to every item.
         boolean verifyCached = SettingsFlags.shouldVerifyCachedFiles();
         boolean resumeQueued = SettingsFlags.shouldResumeQueued();
         if(this.radio.audioService != null) {
            // The current item counts only when the player holds the same playlist; otherwise the
            // empty AudioItem is used as currentItem.
            boolean samePlaylist = this.radio.radioPlaylist.isSameAs(this.radio.audioService.getPlaylist());
            AudioItem currentItem = samePlaylist ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
            int count = this.radio.radioPlaylist.size();
            changed = false;
            // The loop stops early once the task is cancelled, keeping whatever changes were
            // already made.
            for(int i = 0; i < count && !this.isCancelled(); ++i) {
               AudioItem item = this.radio.radioPlaylist.getItem(i);
               if(item != null) {
                  String id = item.getUri();
                  boolean isCurrent = item.matches(currentItem);
                  if(this.radio.cacheService.contains(id)) {
                     CacheItem cacheItem = this.radio.cacheService.getItem(id);
                     // The cached flag survives only when verification is on and isCached
                     // accepts the id.
                     if(cacheItem.isCached() && !(verifyCached && this.radio.isCached(id))) {
                        this.radio.cacheService.setAvailable(id, false);
                        changed = true;
                     }

                     CacheState state = cacheItem.getState();
                     // Queued entries are restarted only for cacheable, non-asset items; this does
                     // not set changed.
                     if(resumeQueued && state == CacheState.QUEUED) {
                        if(item.isCacheable() && !item.isAsset()) {
                           this.radio.cacheService.download(item.getUri(), false, false);
                        }
                     } else if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                        this.radio.cacheService.setStatus(id, CacheState.STOPPED);
                        changed = true;
                     }
                  }

                  // This runs whether or not the cache service holds the id, and a player that is
                  // neither playing nor paused leaves the state untouched.
                  if(samePlaylist && isCurrent) {
                     if(this.radio.audioService.isPlaying()) {
                        if(this.radio.audioService.isStreaming()) {
                           this.radio.cacheService.setStatus(id, CacheState.STREAMING);
                           changed = true;
                        } else {
                           this.radio.cacheService.setStatus(id, CacheState.PLAYING);
                           changed = true;
                        }
                     } else if(this.radio.audioService.isPaused()) {
                        this.radio.cacheService.setStatus(id, CacheState.PAUSED);
                        changed = true;
                     }
                  }
               }
            }
         } else {
            // Without an audio service no play states are touched, only cached entries that fail
            // the check are marked unavailable.
            int count = this.radio.radioPlaylist.size();
            changed = false;
            for(int i = 0; i < count && !this.isCancelled(); ++i) {
               AudioItem item = this.radio.radioPlaylist.getItem(i);
               if(item != null) {
                  String id = item.getUri();
                  if(this.radio.cacheService.contains(id) && this.radio.cacheService.getItem(id).isCached() && !(verifyCached && this.radio.isCached(id))) {
                     this.radio.cacheService.setAvailable(id, false);
                     changed = true;
                  }
               }
            }
         }
      } else {
         if(this.radio.radioPlaylist != null) {
            AudioCacheService cacheService = this.radio.cacheService;
         }

         changed = false;
      }

      // The flag is boxed so it can travel through AsyncTask's Object result to onPostExecute.
      return new Boolean(changed);
   }

   @Override
   protected final void onCancelled() {
   }

   @Override
   protected final void onPostExecute(Object result) {
      Boolean changed = (Boolean)result;
      // The adapter is refreshed only for a run that finished uncancelled and changed at least one
      // entry.
      if(!this.isCancelled() && changed) {
         BaseAdapter listAdapter = (BaseAdapter)this.radio.getListAdapter();
         if(listAdapter != null) {
            listAdapter.notifyDataSetChanged();
         }
      }
   }
}
