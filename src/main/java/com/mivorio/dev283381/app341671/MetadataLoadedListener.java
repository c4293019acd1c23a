/*
 * Turns a stream-metadata result for one playlist item into the fields the track info dialog
 * reads, then replaces loading dialog 3 with info dialog 2. A usable result gives a title with the
 * current song added and a multi-line status block. A null or empty result falls back to the item
 * title and an empty status block. Artist, album and year are always blanked, the description is
 * the item URI, and the scroll position goes back to the top.
 */
package com.mivorio.dev283381.app341671;

import android.content.Context;

final class MetadataLoadedListener implements MetadataListener
{
	final Radio123548 radio;
	final AudioItem item;

	MetadataLoadedListener(Radio123548 parentRadio, AudioItem playlistItem)
    {
        radio = parentRadio;
        item = playlistItem;
    }

	/* Called when the stream metadata has been retrieved. */
    @Override
    public final void onMetadata(StreamMetadata result)
    {
    	// 3: track info loading dialog
    	radio.removeDialog(3);
    	radio.trackInfoTask = null;

    	// Only a result that is the same reference as StreamMetadata.empty() counts as empty here.
    	if (result != null && result != StreamMetadata.empty())
        {
        	String newLine = System.getProperty("line.separator");
    		Context context = radio;

    		String nowPlaying = result.getSongTitle();
    		// Example: item title "Station A" and song "Song B" give "Station A", a blank line,
    		// then "Song B"; an empty song title leaves just "Station A".
    		if (nowPlaying.length() > 0) {
	        	radio.trackInfoTitle = item.getTitle() + newLine + newLine +
	        		nowPlaying;
    		} else {
    			radio.trackInfoTitle = item.getTitle();
    		}
        	// Any nonzero status reads as online and zero as offline; each following line comes
        	// from a formatted string resource filled with the listener counts and bitrate.
        	radio.trackInfoShoutcast =
        		(result.getStatus() != 0 ?
        			context.getString(R.string.metadata_status_online) :
        			context.getString(R.string.metadata_status_offline)) + newLine +
	            context.getString(R.string.metadata_current_listeners, result.getCurrentListeners(), result.getUniqueListeners()) + newLine +
	            context.getString(R.string.metadata_peak_listeners, result.getPeakListeners()) + newLine +
	            context.getString(R.string.metadata_max_listeners, result.getMaxListeners()) + newLine +
	            context.getString(R.string.metadata_bitrate, result.getBitrate());
        }
        else
        {
        	radio.trackInfoTitle = item.getTitle();
        	radio.trackInfoShoutcast = "";
        }

    	radio.trackInfoArtist = "";
    	radio.trackInfoAlbum = "";
    	radio.trackInfoYear = "";

        radio.trackInfoDescription = item.getUri();

        radio.trackInfoScrollY = 0;

    	radio.showingTrackInfo = true;
    	radio.pendingItem = null;
    	// 2: track info dialog
        radio.showDialog(2);
    }
}
