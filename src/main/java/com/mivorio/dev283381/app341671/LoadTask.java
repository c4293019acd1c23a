/*
 * Walks Radio123571's playlist on a background thread and brings the audio cache service's entries
 * in line with the settings and with playback. Cached entries are marked unavailable unless
 * SettingsFlags.shouldVerifyCachedFiles() is on and radio.isTrackCached reports the file. When an
 * audio service is bound, queued entries may be downloaded again, stale PLAYING or STREAMING
 * entries become STOPPED, and the current item gets STREAMING, PLAYING or PAUSED. Any such write
 * sets the flag that doInBackground returns, and onPostExecute then redraws the list adapter on
 * the UI thread. The radio field is not set here, so it must be assigned before the task runs.
 */
package com.mivorio.dev283381.app341671;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class LoadTask extends AsyncTask {
    
    @Override
    protected final Object doInBackground(Object... args0)
    {
        // Set by every write to the cache service below except a download. It decides whether the
        // list is redrawn.
        boolean changed = false;
        
        // Without a playlist or a cache service, nothing is checked and false is returned.
        if ((radio.playlist != null) && (radio.audioCacheService != null))
        {
            boolean continuePlayback = SettingsFlags.shouldVerifyCachedFiles();      
            boolean useQueue = SettingsFlags.shouldResumeQueued();
            
            // With no audio service there is no current item, so only the availability pass in the
            // else branch runs.
            if (radio.audioService != null)
            {
                // Retrieve the current playback item if the service is playing this playlist.
                boolean currentMatchesPlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
                // When the service holds another playlist, AudioItem.empty() is used as the
                // current item. currentMatchesPlaylist is then false, so the current-item branch
                // below never runs for any entry.
                final AudioItem currentItem = currentMatchesPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
                
                int count = radio.playlist.size();
                // The size is read once, and isCancelled() is checked on every pass, so a cancel
                // stops the scan between items.
                for (int i = 0; (i < count) && (!isCancelled()); i++)
                {   
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null)
                    {
                        String fileName = item.getUri();
                        boolean isCurrentItem = item.matches(currentItem); 
                        
                        if (radio.audioCacheService.contains(fileName))
                        {
                            CacheItem cacheItem = radio.audioCacheService.getItem(fileName);
                            // Deactivate the item unless it is an upcoming item that should be kept.
                            if (cacheItem.isCached() && (continuePlayback && radio.isTrackCached(fileName)) == false)
                            {
                                // The if above is reached as isCached() && ((…) == false), because
                                // == binds tighter than &&. With verification off, true && (false
                                // == false) holds, so the entry is marked unavailable. With
                                // verification on and isTrackCached true, true && (true == false)
                                // fails and the entry stays available.
                                radio.audioCacheService.setAvailable(fileName, false);
                                changed = true;
                            }
                            
                            CacheState cacheStatus = cacheItem.getState();
                            // With queueing on, a queued entry is downloaded again only if the item is
                            // downloadable and not an asset; with queueing off, queued entries
                            // fall through and stay untouched.
                            if ((useQueue == true) && (cacheStatus == CacheState.QUEUED))
                            {
                                if ((item.isCacheable() == true) && (item.isAsset() == false))
                                {
                                    // The download does not set changed, so a re-download alone
                                    // does not redraw the list.
                                    radio.audioCacheService.download(item.getUri(), false, false); 
                                }
                            }
                            else if ((cacheStatus == CacheState.PLAYING) || (cacheStatus == CacheState.STREAMING))
                            {
                                // Items that are no longer playing are marked as stopped.
                                if ((currentMatchesPlaylist == false) || (isCurrentItem == false))
                                {
                                    // Example: the service plays another playlist, so
                                    // currentMatchesPlaylist is false and every entry still
                                    // PLAYING or STREAMING becomes STOPPED.
                                    radio.audioCacheService.setStatus(fileName, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }
                        
                        // Update the current item's status if necessary.
                        if (currentMatchesPlaylist && isCurrentItem)
                        {
                            // Playing is checked before paused. If the service reports neither,
                            // the entry keeps its state and changed is left as is.
                            if (radio.audioService.isPlaying())
                            {
                                if (radio.audioService.isStreaming())
                                {
                                    radio.audioCacheService.setStatus(fileName, CacheState.STREAMING);
                                    changed = true;
                                }
                                else 
                                {
                                    radio.audioCacheService.setStatus(fileName, CacheState.PLAYING);
                                    changed = true;
                                }
                            }
                            else if (radio.audioService.isPaused())
                            {
                                radio.audioCacheService.setStatus(fileName, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            }
            else 
            {
                // Same availability pass as above, with no state changes, since no playback
                // service is bound.
                int count = radio.playlist.size();
                for (int i = 0; (i < count) && (!isCancelled()); i++)
                {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null)
                    {
                        String fileName = item.getUri();
                        if (radio.audioCacheService.contains(fileName))
                        {
                            CacheItem cacheItem = radio.audioCacheService.getItem(fileName);
                            // Deactivate the item unless it is an upcoming item that should be kept.
                            if (cacheItem.isCached() && (continuePlayback && radio.isTrackCached(fileName)) == false)
                            {
                                radio.audioCacheService.setAvailable(fileName, false);
                                changed = true;
                            }    
                        }
                    }
                }
            }
        }
        
        // AsyncTask hands this value to onPostExecute on the UI thread.
        return new Boolean(changed);
    }

    /**
     * There is nothing to undo on cancel. The scan just stops early.
     */
    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        Boolean changed = (Boolean)result;
        // A cancelled run leaves the adapter alone.
        if (isCancelled() == false)
        {
            if (changed == true)
            {
                // The redraw happens here because adapter notifications belong on the UI thread,
                // and doInBackground does not run there.
                BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Not final and not set in this class. The code that creates the task assigns it before
     * execute.
     */
    Radio123571 radio;
}
