/*
 * Fills the track info fields from a TrackInfo lookup for one playlist item and replaces loading
 * dialog 3 with info dialog 2. The title always comes from the item and the URL from its URI.
 * Artist, album and year come from the result, or become empty strings when the result is null.
 * The status text is blanked, the scroll reset to the top, and trackItem cleared.
 */
package com.mivorio.dev283381.app341671;

final class MetadataResultListener implements MetadataCallback
{
	final Radio123547 radio;
	final AudioItem item;

	MetadataResultListener(Radio123547 parentRadio, AudioItem playlistItem)
    {
        radio = parentRadio;
        item = playlistItem;
    }

	/* Called when metadata comes back from the metadata retriever's check for track information */
    @Override
    public final void onMetadata(TrackInfo result)
    {
    	// 3: track info loading dialog
    	radio.removeDialog(3);
    	radio.trackInfoTask = null;

        radio.trackInfoTitle = item.getTitle();
        if (result != null)
        {
        	radio.trackInfoArtist = result.getArtist();
        	radio.trackInfoAlbum = result.getAlbum();

        	radio.trackInfoYear = result.getYear();
    	}
        else
        {
        	radio.trackInfoArtist = "";
        	radio.trackInfoAlbum = "";
        	radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoUrl = item.getUri();
        
        radio.trackInfoScrollY = 0;
        
    	radio.showingTrackInfo = true;
    	radio.trackItem = null;
    	// 2: track info dialog
    	radio.showDialog(2);
    }
}
