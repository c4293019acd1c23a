/*
 * Background reconciliation of cache entries for the active playlist of Radio123551, started by
 * CacheServiceConnection4 once the cache service connects. It marks cached entries unavailable
 * according to the verify setting and re-requests queued downloads when enabled. It also sets the
 * player's current item to STREAMING, PLAYING or PAUSED and stops stale PLAYING or STREAMING
 * entries. The Boolean result says whether anything changed, and onPostExecute refreshes the
 * adapter only then.
 */
package com.mivorio.dev283381.app341671;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Referenced classes of package com.mivorio.dev283381.app341671:
//            Radio123551

final class StreamCacheRefreshTask extends AsyncTask
{

    StreamCacheRefreshTask()
    {
    }

    protected final void onCancelled()
    {
    }

    protected final Object doInBackground(Object aobj[])
    {
        boolean flag = false;
        // Missing playlist or cache service leaves flag false and falls through to the single
        // return at the end.
        if(radio.activePlaylist == null || radio.cacheService == null)
        {
            if(radio.activePlaylist != null)
            {
                AudioCacheService audiocacheservice = radio.cacheService;
            }
            flag = false;
        } else
        {
            boolean flag1 = SettingsFlags.shouldVerifyCachedFiles();
            boolean flag2 = SettingsFlags.shouldResumeQueued();
            if(radio.audioService != null)
            {
                // The service's current item counts only if it holds this same playlist; otherwise
                // the empty item is used for matching.
                boolean flag3 = radio.activePlaylist.isSameAs(radio.audioService.getPlaylist());
                AudioItem audioitem;
                int i;
                int j;
                if(flag3)
                    audioitem = radio.audioService.getCurrentItem();
                else
                    audioitem = AudioItem.empty();
                i = radio.activePlaylist.size();
                j = 0;
                // Cancellation is checked once per item; changes already made remain.
                while(j < i && !isCancelled()) 
                {
                    AudioItem audioitem1 = radio.activePlaylist.getItem(j);
                    if(audioitem1 != null)
                    {
                        String s = audioitem1.getUri();
                        boolean flag6 = audioitem1.matches(audioitem);
                        if(radio.cacheService.contains(s))
                        {
                            CacheItem cacheitem = radio.cacheService.getItem(s);
                            // Marks a cached entry unavailable unless verification is on and
                            // radio.isCached confirms it. With verification off, every cached
                            // entry is marked.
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
                                // Stops a PLAYING or STREAMING entry unless it is the current item
                                // of the same playlist.
                                radio.cacheService.setStatus(s, CacheState.STOPPED);
                                flag = true;
                            }
                        }
                        // The current item's status follows the player: playing and streaming give
                        // STREAMING, playing gives PLAYING, paused gives PAUSED, and anything else
                        // leaves it unchanged. This step does not depend on contains().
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
                // Without an audio service, only availability is checked; statuses are not
                // touched.
                int k = radio.activePlaylist.size();
                int l = 0;
                while(l < k && !isCancelled()) 
                {
                    AudioItem audioitem2 = radio.activePlaylist.getItem(l);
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
        }
        // True only if some setAvailable or setStatus call ran; download calls alone leave it
        // false.
        return new Boolean(flag);
    }

    protected final void onPostExecute(Object obj)
    {
        Boolean boolean1 = (Boolean)obj;
        // Refreshes the BaseAdapter only for an uncancelled task that reported a change.
        if(!isCancelled() && boolean1.booleanValue())
        {
            BaseAdapter listadapter = (BaseAdapter)radio.getListAdapter();
            if(listadapter != null)
                listadapter.notifyDataSetChanged();
        }
    }

    /**
     * Set by CacheServiceConnection4 before execute; it is null after construction.
     */
    Radio123551 radio;
}
