/*
 * Reconciles cache-service entries with the playlist and the player off the UI thread, then
 * redraws the list if anything changed. doInBackground walks the playlist, updating availability,
 * restarting queued downloads and setting playback statuses, and returns a Boolean that
 * onPostExecute reads. The radio field must be set before execute().
 */
package com.mivorio.dev283381.app341671;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio123564CacheRefreshTask extends AsyncTask<Object, Object, Object>
{
	Radio123564 radio;
	
	@Override
	protected final Object doInBackground(Object... values)
	{
		boolean needsRefresh = false;
		if (radio.playlist != null && radio.audioCacheService != null)
		{
			boolean checkExpired = SettingsFlags.shouldVerifyCachedFiles();
			boolean useDownloadManager = SettingsFlags.shouldResumeQueued();
			if (radio.audioService != null)
			{
				// Status updates need the service to be on this same playlist; otherwise the
				// current item is taken as AudioItem.empty().
				boolean playingPlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
				AudioItem curItem;
				if (playingPlaylist)
				{
					curItem = radio.audioService.getCurrentItem();
				}
				else
				{
					curItem = AudioItem.empty();
				}
				int itemCount = radio.playlist.size();
				for (int i = 0; i < itemCount; ++i)
				{
					// Checked per item so a cancel stops the walk early; onPostExecute also skips
					// the redraw once cancelled.
					if (isCancelled())
					{
						break;
					}
					AudioItem item = radio.playlist.getItem(i);
					if (item != null)
					{
						String cacheId = item.getUri();
						boolean curSong = item.matches(curItem);
						if (radio.audioCacheService.contains(cacheId))
						{
							CacheItem cacheItem = radio.audioCacheService.getItem(cacheId);
							if (cacheItem.isCached())
							{
								// Items whose file is still cached stay available
								if (!(checkExpired && radio.isCached(cacheId)))
								{
									radio.audioCacheService.setAvailable(cacheId, false);
									needsRefresh = true;
								}
							}
							CacheState state = cacheItem.getState();
							// Restarting a QUEUED download needs resuming enabled and an item that
							// is cacheable and not an asset.
							if (useDownloadManager && state == CacheState.QUEUED)
							{
								if (item.isCacheable() && !item.isAsset())
								{
									radio.audioCacheService.download(item.getUri(), false, false);
								}
							}
							else if (state == CacheState.PLAYING || state == CacheState.STREAMING)
							{
								// An entry still marked PLAYING or STREAMING is reset to STOPPED
								// unless it is the current song of the playlist the service is on.
								if (!playingPlaylist || !curSong)
								{
									// No longer playing this cached item
									radio.audioCacheService.setStatus(cacheId, CacheState.STOPPED);
									needsRefresh = true;
								}
							}
						}
						// The current song takes its status from the service: STREAMING or PLAYING
						// while playing, PAUSED while paused, otherwise untouched; this also runs
						// for items the cache does not contain.
						if (playingPlaylist && curSong)
						{
							if (radio.audioService.isPlaying())
							{
								if (radio.audioService.isStreaming())
								{
									radio.audioCacheService.setStatus(cacheId, CacheState.STREAMING);
									needsRefresh = true;
								}
								else
								{
									radio.audioCacheService.setStatus(cacheId, CacheState.PLAYING);
									needsRefresh = true;
								}
							}
							else if (radio.audioService.isPaused())
							{
								radio.audioCacheService.setStatus(cacheId, CacheState.PAUSED);
								needsRefresh = true;
							}
						}
					}
				}
			}
			else
			{
				int itemCount = radio.playlist.size();
				for (int i = 0; i < itemCount; ++i)
				{
					if (isCancelled())
					{
						break;
					}
					AudioItem item = radio.playlist.getItem(i);
					if (item != null)
					{
						String cacheId = item.getUri();
						if (radio.audioCacheService.contains(cacheId))
						{
							CacheItem cacheItem = radio.audioCacheService.getItem(cacheId);
							if (cacheItem.isCached())
							{
								// Items whose file is still cached stay available
								if (!(checkExpired && radio.isCached(cacheId)))
								{
									radio.audioCacheService.setAvailable(cacheId, false);
									needsRefresh = true;
								}
							}
						}
					}
				}
			}
		}
		// Boxed because the AsyncTask result type is Object; true means at least one entry
		// changed.
		return new Boolean(needsRefresh);
	}
	
	@Override
	protected final void onPostExecute(Object value)
	{
		Boolean boolValue = (Boolean)value;
		if (!isCancelled() && boolValue)
		{
			BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
			if (adapter != null)
			{
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	protected final void onCancelled()
	{
		
	}
}
