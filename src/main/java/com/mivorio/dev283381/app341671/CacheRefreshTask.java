/*
 * Background task that brings cache entries for the radio's playlist in line with the cache
 * service and the player. doInBackground walks the playlist and marks cached entries unavailable
 * under the verify setting. It re-requests queued downloads when that setting is on, and rewrites
 * statuses to match the player's current item. It returns whether any entry changed. onPostExecute
 * then refreshes the list adapter only for a true, uncancelled result. The radio field is null
 * after construction and must be set before execute, since doInBackground dereferences it at once.
 */
package com.mivorio.dev283381.app341671;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Referenced classes of package com.mivorio.dev283381.app341671:
//            Radio123550

final class CacheRefreshTask extends AsyncTask
{

    CacheRefreshTask()
    {
    }

    protected final void onCancelled()
    {
    }

    protected final Object doInBackground(Object aobj[])
    {
        boolean flag = false;
        // Both the playlist and the cache service are required; if either is null, nothing is
        // inspected and false is returned.
        if(radio.playlist == null || radio.cacheService == null){
        	
        	if(radio.playlist != null)
        	{
        		AudioCacheService audiocacheservice = radio.cacheService;
        	}
        	return new Boolean(false);
        }
        else
        {
            boolean flag1 = SettingsFlags.shouldVerifyCachedFiles();
            boolean flag2 = SettingsFlags.shouldResumeQueued();
            if(radio.audioService != null)
            {
                // True only when the service holds this same playlist. Only then is its current
                // item used for matching; otherwise AudioItem.empty() is compared against.
                boolean flag3 = radio.playlist.isSameAs(radio.audioService.getPlaylist());
                AudioItem audioitem;
                int i;
                int j;
                if(flag3)
                    audioitem = radio.audioService.getCurrentItem();
                else
                    audioitem = AudioItem.empty();
                i = radio.playlist.size();
                j = 0;
                // Stops at the next item once cancelled; changes already made stay in the cache
                // service.
                while(j < i && !isCancelled()) 
                {
                    AudioItem audioitem1 = radio.playlist.getItem(j);
                    if(audioitem1 != null)
                    {
                        String s = audioitem1.getUri();
                        boolean flag6 = audioitem1.matches(audioitem);
                        if(radio.cacheService.contains(s))
                        {
                            CacheItem cacheitem = radio.cacheService.getItem(s);
                            // A cached entry is marked unavailable unless verification is on and
                            // radio.isCached confirms the URI. With verification off, every cached
                            // entry takes this branch.
                            if(cacheitem.isCached() && (!flag1 || !radio.isCached(s)))
                            {
                                radio.cacheService.setAvailable(s, false);
                                flag = true;
                            }
                            CacheState cachestate = cacheitem.getState();
                            // With auto-download on, queued items are passed to download
                            // again, but only cacheable remote ones.
                            if(flag2 && cachestate == CacheState.QUEUED)
                            {
                                if(audioitem1.isCacheable() && !audioitem1.isAsset())
                                    radio.cacheService.download(audioitem1.getUri(), false, false);
                            } else
                            if((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!flag3 || !flag6))
                            {
                                // A PLAYING or STREAMING entry is reset to STOPPED unless it is
                                // the current item of the playlist the service holds.
                                radio.cacheService.setStatus(s, CacheState.STOPPED);
                                flag = true;
                            }
                        }
                        // For the current item, the status follows the player: playing and
                        // streaming give STREAMING, playing alone gives PLAYING, paused gives
                        // PAUSED, and any other state leaves it as is. This runs even when
                        // contains() rejected the URI.
                        if(flag3 && flag6)
                            if(radio.audioService.isPlaying())
                            {
                                if(radio.audioService.isStreaming())
                                {
                                    radio.cacheService.setStatus(s, CacheState.STREAMING);
                                    flag = true;
                                } else
                                {
                                    radio.cacheService.setStatus(s, CacheState.PLAYING);
                                    flag = true;
                                }
                            } else
                            if(radio.audioService.isPaused())
                            {
                                radio.cacheService.setStatus(s, CacheState.PAUSED);
                                flag = true;
                            }
                    }
                    j++;
                }
            } else
            {
                // Without an audio service, only the availability check runs and statuses are left
                // untouched.
                int k = radio.playlist.size();
                int l = 0;
                while(l < k && !isCancelled()) 
                {
                    AudioItem audioitem2 = radio.playlist.getItem(l);
                    if(audioitem2 != null)
                    {
                        String s1 = audioitem2.getUri();
                        if(radio.cacheService.contains(s1) && radio.cacheService.getItem(s1).isCached() && (!flag1 || !radio.isCached(s1)))
                        {
                            radio.cacheService.setAvailable(s1, false);
                            flag = true;
                        }
                    }
                    l++;
                }
            }
            // True when any setAvailable or setStatus call ran; download requests alone do not
            // count.
            return new Boolean(flag);
        }
    }

    protected final void onPostExecute(Object obj)
    {
        Boolean boolean1 = (Boolean)obj;
        // The list adapter is cast to BaseAdapter and refreshed only when the task was not
        // cancelled and something changed.
        if(!isCancelled() && boolean1.booleanValue())
        {
            BaseAdapter listadapter = (BaseAdapter)radio.getListAdapter();
            if(listadapter != null){
            	listadapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Must be assigned by whoever creates the task, before execute.
     */
    Radio123550 radio;
}
