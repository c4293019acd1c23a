package com.mivorio.dev283381.app341671;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * A class to synchronize the cache service with the play list.
 */
final class FirstCacheSyncTask extends AsyncTask {

    /***************************** Member Variables *****************************/

    Radio123562 radio;
    
    /**************************** Overridden Methods *****************************/
    
    @Override
    protected final Object doInBackground(Object[] params) {
        
        // radio must be set before execute(). sync turns true when a played mark or state changes.
        // Nothing runs without both playlist and audioCacheService.
        boolean sync = false;
        if (radio.playlist != null && radio.audioCacheService != null) {
            
            // --- Get the settings ---
            boolean playedItemsFlag = SettingsFlags.shouldVerifyCachedFiles();
            // Both flags are read once per run.
            boolean pendingItemsFlag = SettingsFlags.shouldResumeQueued();

            // --- Determine if the audio service is bound ---
            if (radio.audioService != null) {
                
                // --- Get the current item ---
                boolean current = radio.playlist.isSameAs(radio.audioService.getPlaylist());
                // current is true only when this playlist is the one the service plays. Otherwise
                // an empty item stands in, and match never decides alone, since each test pairs it
                // with current.
                AudioItem item;
                if (current == true) {
                    item = radio.audioService.getCurrentItem();
                } else {
                    item = AudioItem.empty();
                }
    
                // --- Clear the played items ---
                int count = radio.playlist.size();
                // Cancellation is checked per item, so a cancelled run keeps the changes already
                // made.
                for (int i = 0; i < count; i++) {
                    if (isCancelled() == true) {
                        break;
                    }
                    
                    // --- Get the item ---
                    AudioItem audioItem = radio.playlist.getItem(i);
                    if (audioItem != null) {
                        String id = audioItem.getUri();
                        boolean match = audioItem.matches(item);
                        
                        // --- Check if the item is in the cache ---
                        if (radio.audioCacheService.contains(id) == true) {
                            
                            // --- Get the item ---
                            CacheItem cacheItem = radio.audioCacheService.getItem(id);
                            if (cacheItem.isCached() == true) {
                                boolean wasPlayed = false;
                                if (playedItemsFlag == true) {
                                    wasPlayed = radio.isCached(id);
                                }
                                    
                                // A played mark is cleared unless playedItemsFlag is on and
                                // isCached(id) confirms it. With the flag off, every
                                // played mark is cleared.
                                if (wasPlayed == false) {
                                    radio.audioCacheService.setAvailable(id, false);
                                    sync = true;
                                }
                            }
                            
                            // --- Get the item status ---
                            CacheState state = cacheItem.getState();
                            // With pendingItemsFlag on, a queued, cacheable item that is not an
                            // asset is downloaded again.
                            if (pendingItemsFlag == true && state == CacheState.QUEUED) {
                                if (audioItem.isCacheable() == true) {
                                    if (audioItem.isAsset() != true) {
                                        radio.audioCacheService.download(audioItem.getUri(), false, false);
                                    }
                                }
                            } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                // An entry still marked PLAYING or STREAMING that is not the
                                // service's current item is set to STOPPED.
                                if (current == false || match == false) {
                                    radio.audioCacheService.setStatus(id, CacheState.STOPPED);
                                    sync = true;
                                }
                            }
                        }
                        
                        // --- Check if the current item ---
                        if (current == true && match == true) {
                            // The current item's state is rewritten from the service on each run,
                            // with streaming checked before playing. If it is neither playing nor
                            // paused, the entry is left as is.
                            if (radio.audioService.isPlaying() == true) {
                                if (radio.audioService.isStreaming() == true) {
                                    radio.audioCacheService.setStatus(id, CacheState.STREAMING);
                                    sync = true;
                                } else {
                                    radio.audioCacheService.setStatus(id, CacheState.PLAYING);
                                    sync = true;
                                }
                            } else if (radio.audioService.isPaused() == true) {
                                radio.audioCacheService.setStatus(id, CacheState.PAUSED);
                                sync = true;
                            }
                        }
                    }
                }
            } else {
             
                // --- Clear the played items ---
                int count = radio.playlist.size();
                // Without the audio service no current item is known, so only played marks are
                // cleared and states are left alone.
                for (int i = 0; i < count; i++) {
                    if (isCancelled() == true) {
                        break;
                    }
                    
                    // --- Get the item ---
                    AudioItem audioItem = radio.playlist.getItem(i);
                    if (audioItem != null) {
                        String id = audioItem.getUri();
                        
                        // --- Check if the item is in the cache ---
                        if (radio.audioCacheService.contains(id) == true) {
                            
                            // --- Get the item ---
                            CacheItem cacheItem = radio.audioCacheService.getItem(id);
                            if (cacheItem.isCached() == true) {
                                boolean wasPlayed = false;
                                if (playedItemsFlag == true) {
                                    wasPlayed = radio.isCached(id);
                                }
                                if (wasPlayed == false) {
                                    radio.audioCacheService.setAvailable(id, false);
                                    sync = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        
        return new Boolean(sync);
    }
    
    @Override
    protected final void onCancelled() {}
    
    @Override
    protected final void onPostExecute(Object result) {
        
        Boolean sync = (Boolean)result;
        // A cancelled task skips the refresh, and onCancelled adds nothing.
        if (isCancelled() == false) {

            if (sync == true) {
                
                // --- Refresh the play list ---
                ListAdapter listAdapter = radio.getListAdapter();
                // The list adapter must be a BaseAdapter for the cast. No adapter means no
                // refresh.
                BaseAdapter baseAdapter = (BaseAdapter)listAdapter;
                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
