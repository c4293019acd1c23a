package com.mivorio.dev283381.app341671;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * radio has no constructor; it must be assigned before execute(), or doInBackground fails on its
 * first check.
 */
final class CacheSyncTask4 extends AsyncTask<Void, Void, Boolean> {
	@Override
	protected Boolean doInBackground(Void... args) {	
		boolean changed = false;

		// Without a playlist or cache service there is nothing to sync, so no refresh is
		// requested.
		if (radio.playlist == null || radio.audioCacheService == null)
		{
			return new Boolean(false);
		}		
	
		// Both settings are read once, so a change during the loop takes effect only on the next
		// run.
		boolean downloadQueued = SettingsFlags.shouldVerifyCachedFiles();
		boolean preloadNext = SettingsFlags.shouldResumeQueued();
		// Without the audio service no playback state is known, so only cached flags are cleared.
		if (radio.audioService == null)
		{
			// Without the audio service only cached flags are cleared
			int c = radio.playlist.size();
			for (int i = 0; i < c; ++i)
			{
				// Cancelling stops the loop early; items already handled keep their changes.
				if (isCancelled()) break;
				AudioItem item = radio.playlist.getItem(i);
				if (item == null) continue;
				String key = item.getUri();
				// A cached flag is kept only while downloadQueued is set and its file is on disk;
				// otherwise every cached flag goes.
				if (radio.audioCacheService.contains(key) && radio.audioCacheService.getItem(key).isCached()
						&& !(downloadQueued && radio.isTrackCached(key)))
				{
					radio.audioCacheService.setAvailable(key, false);
					changed = true;
				}
			}
			return new Boolean(changed);
		}

		Playlist servicePlaylist = radio.audioService.getPlaylist();
		// Playback states are written only when the service is playing this same playlist.
		boolean currentCaching = radio.playlist.isSamePlaylist(servicePlaylist);
		
		// When the playlists differ, AudioItem.empty() is compared in place of the service's
		// current item.
		AudioItem serviceItem = currentCaching ? radio.audioService.getCurrentItem() : AudioItem.empty();
		
		int c = radio.playlist.size();
		for (int i = 0; i < c; ++i)
		{
			if (isCancelled()) break;
			AudioItem item = radio.playlist.getItem(i);
			if (item == null) continue;
			String key = item.getUri();
			boolean serviceItemCached = item.matches(serviceItem);
			
			if (radio.audioCacheService.contains(key))
			{
				// cacheItem is fetched before its flag is cleared, so its state below is read from
				// this object.
				CacheItem cacheItem = radio.audioCacheService.getItem(key);
				// Clear cached flags unless the file is still on disk for queued downloads
				if (cacheItem.isCached())
				{
					boolean remove = true;
					if (downloadQueued)
					{
						if (radio.isTrackCached(key)) {
							remove = false;
						}
					}
					if (remove) {
						radio.audioCacheService.setAvailable(key, false);
						changed = true;
					}
				}
				// When preloading, queue the download of queued items
				CacheState cacheState = cacheItem.getState();
				// QUEUED items are re-queued only if cacheable and not local; local files need no
				// download.
				if (preloadNext && cacheState == CacheState.QUEUED)
				{
					if (item.isCacheable())
					{
						if (!item.isAsset())
						{
							radio.audioCacheService.download(item.getUri(), false, false);
						}						
					}
				}
				else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING)
				{
					// A PLAYING or STREAMING mark is kept only on the item the service is actually
					// playing.
					if (!currentCaching || !serviceItemCached)
					{
						radio.audioCacheService.setStatus(key, CacheState.STOPPED);
						changed = true;
					}

				}
						
			}
			// The current item gets STREAMING, PLAYING or PAUSED; if the service is neither
			// playing nor paused, its state is left as it was.
			if (currentCaching && serviceItemCached)
			{
				if (radio.audioService.isPlaying())
				{
					if (radio.audioService.isStreaming())
					{
						radio.audioCacheService.setStatus(key, CacheState.STREAMING);
						changed = true;
					}
					else
					{
						radio.audioCacheService.setStatus(key, CacheState.PLAYING);
						changed = true;
					}
				}
				else if (radio.audioService.isPaused())
				{
					radio.audioCacheService.setStatus(key, CacheState.PAUSED);
					changed = true;
				}
			}

		}
		return new Boolean(changed);
	}
	
	@Override
	protected void onCancelled() {
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// Returns early if cancelled; the list is refreshed only when some entry changed.
		if (isCancelled()) return;
		if (result.booleanValue()) {
			// The adapter may be null, for example before the list is set up.
			BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	Radio123567 radio;
}
