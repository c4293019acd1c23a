package com.mivorio.dev283381.app341671;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Reconciles the playlist's cache entries with the audio service state off the UI thread and
 * returns whether any entry changed.
 */
final class PlaylistCacheSyncTask extends AsyncTask
{
	Radio123547 radio;

	@Override
	protected final void onCancelled() {}

    /* If the task is not cancelled and some item changed, refresh the list. */
    @Override
    protected final void onPostExecute(Object isDirty)
    {
    	// A cancelled or unchanged run leaves the list alone; a missing adapter is skipped.
    	if (!isCancelled() && ((Boolean)isDirty).booleanValue())
    	{
	    	BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
	    	if (adapter != null) adapter.notifyDataSetChanged();
    	}
    }

	@Override
	protected final Object doInBackground(Object p[])
    {
    	// Stays false, and nothing is touched, unless both the playlist and the cache service
    	// exist.
    	boolean itemDataChanged = false;

    	// Verify state of actual resources
    	if (radio.playlist != null && radio.audioCacheService != null)
    	{
	    	boolean shouldAutoDelete = SettingsFlags.shouldVerifyCachedFiles();

	    	// Should we queue up playlist items in the cache?
	    	boolean queuePlaylistItems = SettingsFlags.shouldResumeQueued();

	        if (radio.audioService != null)	{

	        	// True if the service's playlist matches the "active" local playlist
	        	boolean isSamePlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());

	        	// With a connection to the AudioService, the current playing item is known
	        	AudioItem playingItem =
	        		isSamePlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();

	        	// The current item is taken from the service only when it plays this same
	        	// playlist.
	        	int playlistSize = radio.playlist.size();
	    		// Cancellation is checked per item, so a cancelled run stops between items; null
	    		// items are skipped.
	    		for (int i = 0; i < playlistSize && !isCancelled(); i++)
	    		{
					AudioItem item = radio.playlist.getItem(i);
					if (item == null) continue;

					String itemUri = item.getUri();
					boolean isPlayingItem = item.matches(playingItem);
		    		if (radio.audioCacheService.contains(itemUri))
		    		{
		    			CacheItem cachedInfo = radio.audioCacheService.getItem(itemUri);
		    			if (cachedInfo.isCached()) {
		    				// An available entry is marked unavailable unless auto-delete is on
		    				// and its file is still in the cache.
		    				if (!(shouldAutoDelete && radio.isCached(itemUri))) {
		    					radio.audioCacheService.setAvailable(itemUri, false);
		    					itemDataChanged = true;
		    				}
		    			}

		    			// If the item is still in the cached downloading queue and we should be downloading,
		    			// then queue up the next item
		    			CacheState cacheState = cachedInfo.getState();
	    				// A queued entry starts downloading only when queueing is enabled and the
	    				// item is downloadable and not local; it is never reset to stopped here.
	    				if (queuePlaylistItems && cacheState == CacheState.QUEUED)
	    				{
	    					boolean downloadable = item.isCacheable();
	    					// If it doesn't have a local source, queue it up
	    					if (downloadable && !item.isAsset())
	    						radio.audioCacheService.download(item.getUri(), false, false);
	    				}

	    				// A playing or streaming item that is not the current one of this playlist
	    				// is reset to stopped
	    				else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) &&
	    						(!isSamePlaylist || !isPlayingItem))
	        			{
		    				radio.audioCacheService.setStatus(itemUri, CacheState.STOPPED);
		    				itemDataChanged = true;
	        			}
		    		}

		    		// If the item is playing, and we're talking to the same service currently, have it set the playback status
		    		if (isSamePlaylist && isPlayingItem)
	    			{
		    			// The current item's status follows the service: streaming, playing or
		    			// paused; any other service state leaves it unchanged.
		    			if (radio.audioService.isPlaying()) {
		    				if (radio.audioService.isStreaming()) {
		    					radio.audioCacheService.setStatus(itemUri, CacheState.STREAMING);
		    					itemDataChanged = true;
		    				} else {
		    					radio.audioCacheService.setStatus(itemUri, CacheState.PLAYING);
		    					itemDataChanged = true;
		    				}
		    			} else if (radio.audioService.isPaused()) {
		    				radio.audioCacheService.setStatus(itemUri, CacheState.PAUSED);
		    				itemDataChanged = true;
		    			}
	    			}
	    		}
	        } else {
	        	// Without a connection to the AudioService there is no playing item
	    		int playlistSize = radio.playlist.size();
	    		// Without the audio service only availability is reconciled; playback statuses
	    		// stay as they are.
	    		for (int i = 0; i < playlistSize && !isCancelled(); i++)
	    		{
					AudioItem item = radio.playlist.getItem(i);
					if (item == null) continue;

					String uri = item.getUri();
		    		if (radio.audioCacheService.contains(uri))
		    		{
		    			CacheItem cachedInfo = radio.audioCacheService.getItem(uri);
		    			if (cachedInfo.isCached()) {
		    				if (!(shouldAutoDelete && radio.isCached(uri)))
		    				{
		    					radio.audioCacheService.setAvailable(uri, false);
		    					itemDataChanged = true;
		    				}
		    			}
		    		}
	    		}
	        }
    	}

    	return new Boolean(itemDataChanged);
    }
}
