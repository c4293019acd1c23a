/*
 * Walks the activity's playlist in the background, matching each item's cache entry to storage and
 * to the audio service, and reports whether any entry changed. With a service, it also starts
 * queued downloads when resume is enabled, stops entries left PLAYING or STREAMING, and sets the
 * current item's status. Without a service, it only rechecks cached availability. onPostExecute
 * runs on the UI thread and refreshes the list adapter only when the result is true and the task
 * was not cancelled.
 */
package com.mivorio.dev283381.app341671;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache states of the playlist items in line with storage and playback
final class CacheSyncTask2 
extends AsyncTask
{
	/**
	 * Must be assigned before execute. doInBackground dereferences it without a null check.
	 */
	Radio123556 radio;
	
	@Override
	final protected Object doInBackground(Object params[])
	{
		boolean returnValue = false;
		// With no playlist or no cache service there is nothing to reconcile, so the result is
		// false.
		if(radio.playlist == null || radio.audioCacheService == null)
		{
			returnValue = false;
		}
		else
		{
			boolean removeCacheItems = SettingsFlags.shouldVerifyCachedFiles();
			boolean autoDownload = SettingsFlags.shouldResumeQueued();
			if(radio.audioService != null)
			{
				// hasCurrent is true only when the service is on this same playlist. Otherwise
				// current is AudioItem.empty(), and every current-item branch below is also gated
				// on hasCurrent.
				boolean hasCurrent = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
				AudioItem current = hasCurrent ? radio.audioService.getCurrentItem() : AudioItem.empty();
				int length = radio.playlist.size();
				// Checking isCancelled on each pass lets cancel end the walk early. Null items are
				// skipped.
				for(int i = 0;( i < length) && !isCancelled(); i++)
				{
					AudioItem item = radio.playlist.getItem(i);
					if(item != null)
					{
						String audioId = item.getUri();
						boolean currentItem = item.matches(current);
						if(radio.audioCacheService.contains(audioId))
						{
							CacheItem cacheItem = radio.audioCacheService.getItem(audioId);
							if(cacheItem.isCached())
							{
								// An available entry is marked unavailable unless removeCacheItems
								// is set and isTrackCached accepts its id.
								if(!(removeCacheItems
									&& radio.isTrackCached(audioId)))
								{
									radio.audioCacheService.setAvailable(audioId, false);
									returnValue = true;
								}
							}
							CacheState cacheState = cacheItem.getState();
							// A QUEUED entry downloads only if its item is cacheable and not an
							// asset. A QUEUED entry never reaches the stop branch below.
							if(autoDownload && cacheState == CacheState.QUEUED)
							{
								if(item.isCacheable()
									&& !item.isAsset())
								{
									radio.audioCacheService.download(item.getUri(), false, false);
								}
							}
							else if((cacheState == CacheState.PLAYING 
								|| cacheState == CacheState.STREAMING) 
								&& (!hasCurrent || !currentItem))
							{
								radio.audioCacheService.setStatus(audioId, CacheState.STOPPED);
								returnValue = true;
							}
						}
						// Example: the service is playing a stream and item 2 is current. Item 2
						// becomes STREAMING, while item 0, still marked PLAYING, was set to
						// STOPPED above. If the service is neither playing nor paused, the status
						// is left as it is.
						if(hasCurrent 
							&& currentItem)
						{
							if(radio.audioService.isPlaying())
							{
								if(radio.audioService.isStreaming())
								{
									radio.audioCacheService.setStatus(audioId, CacheState.STREAMING);
									returnValue = true;
								}
								else
								{
									radio.audioCacheService.setStatus(audioId, CacheState.PLAYING);
									returnValue = true;
								}
							}
							else if(radio.audioService.isPaused())
							{
								radio.audioCacheService.setStatus(audioId, CacheState.PAUSED);
								returnValue = true;
							}
						}
					}
				}
			}
			else
			{
				int length = radio.playlist.size();
				for(int i = 0; (i < length) && !isCancelled(); i++)
				{
					AudioItem item = radio.playlist.getItem(i);
					if(item != null)
					{
						String audioId = item.getUri();
						if(radio.audioCacheService.contains(audioId))
						{
							CacheItem cacheItem = radio.audioCacheService.getItem(audioId);
							if(cacheItem.isCached())
							{
								if(!(removeCacheItems 
										&& radio.isTrackCached(audioId)))
								{
									radio.audioCacheService.setAvailable(audioId, false);
									returnValue = true;
								}
							}
						}
					}
				}
			}
		}
		// The boolean is boxed because AsyncTask passes results as Object to onPostExecute.
		return new Boolean(returnValue);
	}
	
	@Override
	protected void onCancelled()
	{
		
	}

	@Override
	protected void onPostExecute(Object result)
	{
		Boolean cacheChanged = (Boolean)result;
		if(!isCancelled())
		{
			// The adapter is notified only when an entry actually changed, which avoids needless
			// list redraws.
			if(cacheChanged.booleanValue())
			{
				BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
				if(adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

}
