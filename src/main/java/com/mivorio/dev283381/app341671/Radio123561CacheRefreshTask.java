/*
 * Walks the playlist on a background thread and reconciles each entry's cache record with what is
 * on storage and what the audio service is doing, then on the UI thread redraws the list only if a
 * record changed. The radio field supplies everything it touches: playlist, audioCacheService,
 * audioService and the isCached file check. With a bound audio service the walk also starts queued
 * downloads and leaves PLAYING, STREAMING and PAUSED states only on the current entry; without one
 * it updates availability alone. The Boolean result links the two halves: doInBackground produces
 * it and onPostExecute consumes it.
 */
package com.mivorio.dev283381.app341671;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * The constructor leaves radio null, so it must be set before execute.
 */
final class Radio123561CacheRefreshTask extends AsyncTask
{

    Radio123561CacheRefreshTask()
    {
    }

    // Brings the cache entries of the playlist in line with storage and playback; yields whether any changed
    @Override
    protected final Object doInBackground(Object params[])
    {
    	// Becomes true when any cache entry changes; this drives the adapter refresh.
    	boolean flag;
    	
        // Returns false without touching the cache if the playlist or the cache service is
        // missing.
        if(radio.playlist == null || radio.audioCacheService == null) {
        	if (radio.playlist != null) {
        		AudioCacheService service = radio.audioCacheService;
        	}
        	flag = false;
        } else {
        	
        	// Read once per run. When it is false, isProtected stays false below, so every entry
        	// whose record says cached is marked unavailable: a cached entry at index 0 gets
        	// setAvailable(uri, false) and flag becomes true.
        	boolean storageAvailable = SettingsFlags.shouldVerifyCachedFiles();
        	// Also read once per run; it only decides whether QUEUED records get a download
        	// started and has no effect on availability or play states.
        	boolean downloadAllowed = SettingsFlags.shouldResumeQueued();
        	if(radio.audioService != null) {
    
        		// If the service plays another playlist, no entry here is treated as current.
        		boolean samePlaylist = radio.playlist.isSameAs(radio.audioService.getPlaylist());
        		AudioItem currentItem;
        		int i;
        		int j;
    
        		if(samePlaylist)
        			currentItem = radio.audioService.getCurrentItem();
        		else
        			currentItem = AudioItem.empty();
        		// The size is taken once, so entries appended during the walk are not visited; i
        		// only advances, one entry per pass.
        		j = radio.playlist.size();
        		flag = false;
        		i = 0;
        		// Cancellation stops the loop between entries; earlier changes stay made.
        		while(i < j && !isCancelled())  {
        			
        			// A null entry skips every check and only advances i.
        			AudioItem entry = radio.playlist.getItem(i);
        			if(entry != null) {
        				String s = entry.getUri();
    
        				// isCurrent is only ever used together with samePlaylist, so its value
        				// does not matter when the service plays another playlist.
        				boolean isCurrent = entry.matches(currentItem);
    
        				// Entries without a cache record skip the availability and download
        				// checks, yet the current-entry block below still calls setStatus for
        				// them.
        				if(radio.audioCacheService.contains(s)) {
        					CacheItem cacheitem = radio.audioCacheService.getItem(s);
        					boolean available = cacheitem.isCached();
        					if(available)
        					{
        						boolean storageChecked = storageAvailable;
        						boolean isProtected = false;
        						if(storageChecked)
        							isProtected = radio.isCached(s);
        						// An available entry stays available only if storage is present
        						// and the track is protected.
        						if(!isProtected)
        						{
        							radio.audioCacheService.setAvailable(s, false);
        							flag = true;
        						}
        					}
        					// The state comes from the record fetched above, before any
        					// setAvailable call in this pass.
        					CacheState cachestate = cacheitem.getState();
        					// Queued downloads start only for downloadable, non-stream entries,
        					// and only when downloads are allowed.
        					if(downloadAllowed && cachestate == CacheState.QUEUED)
        					{
        						if(entry.isCacheable() && !entry.getTrackType().isLiveStream())
        						{
        							// Starting a download does not set flag, so on its own it does
        							// not redraw the list.
        							radio.audioCacheService.download(entry.getUri(), false, false);
        						}
        					} else
        					if(cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING)
        						if(!samePlaylist || !isCurrent)
        						{
        							// Only the current entry may stay in PLAYING or STREAMING
        							// state.
        							radio.audioCacheService.setStatus(s, CacheState.STOPPED);
        							// Example: entry 2 still in PLAYING while the service plays
        							// entry 5 of this playlist is set to STOPPED, and the list is
        							// redrawn.
        							flag = true;
        						}
        				}
        				// The current entry's state follows the player: streaming, playing or
        				// paused. If none applies, it is left as is.
        				if(samePlaylist && isCurrent)
        					if(radio.audioService.isPlaying())
        					{
        						// flag is set whenever the current entry is written, even if its
        						// state was already the same, so a run that reaches it while the
        						// service plays or pauses always asks for a redraw.
        						if(radio.audioService.isStreaming())
        						{
        							radio.audioCacheService.setStatus(s, CacheState.STREAMING);
        							flag = true;
        						} else
        						{
        							radio.audioCacheService.setStatus(s, CacheState.PLAYING);
        							flag = true;
        						}
        					} else
        					if(radio.audioService.isPaused())
        					{
        						radio.audioCacheService.setStatus(s, CacheState.PAUSED);
        						flag = true;
        					}
        			}
        			i++;
        		}
        	} else {
        		// With no audio service, only availability is updated; states are untouched.
        		boolean changed = false;
        		// Same walk as the branch above, written as a do-loop with the exit test inside; k
        		// and l play the roles of j and i.
        		int k = radio.playlist.size();
        		int l = 0;
        		boolean result;
        		do
        		{
        			// This is copied before the exit check, so it covers every finished pass.
        			result = changed;
        			if(l >= k || isCancelled())
        				break;
        			AudioItem entry = radio.playlist.getItem(l);
        			if(entry != null)
        			{
        				String key = entry.getUri();
        				if(radio.audioCacheService.contains(key))
        				{
        					// As in the other branch, getItem is only called after contains
        					// returned true.
        					boolean available = radio.audioCacheService.getItem(key).isCached();
        					if(available)
        					{
        						boolean storageChecked = storageAvailable;
        						boolean isProtected = false;
        						if(storageChecked)
        							isProtected = radio.isCached(key);
        						if(!isProtected)
        						{
        							radio.audioCacheService.setAvailable(key, false);
        							changed = true;
        						}
        					}
        				}
        			}
        			l++;
        		} while(true);
        		// result holds changed as of the last finished pass, and that is what is returned.
        		flag = result;
        	}
        }
        // The flag is boxed here and unboxed again in onPostExecute.
        return new Boolean(flag);
    }

    /**
     * When the task is cancelled, AsyncTask calls this instead of onPostExecute, so a cancelled
     * run ends without touching the adapter.
     */
    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        // The cast relies on doInBackground returning a Boolean, which every path above does.
        Boolean result = (Boolean)obj;
        // Runs on the UI thread and refreshes the list only on a real change.
        if(!isCancelled() && result.booleanValue())
        {
            // The adapter must be a BaseAdapter or the cast throws; a missing adapter just skips
            // the redraw.
            BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    /**
     * Package-private and assigned by whoever creates the task; every method dereferences it
     * without a null check.
     */
    Radio123561 radio;
}
