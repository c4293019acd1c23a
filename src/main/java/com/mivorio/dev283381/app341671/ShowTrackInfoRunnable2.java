/*
 * Opens the track info dialog for an item without looked-up details. It closes the loading dialog,
 * clears the task and trackItem, takes the title and URL from the item, blanks artist, album, year
 * and status text, resets the scroll, and shows dialog 2.
 */
package com.mivorio.dev283381.app341671;

final class ShowTrackInfoRunnable2 implements Runnable
{
	final Radio123547 radio;
	final AudioItem item;

	ShowTrackInfoRunnable2(Radio123547 parentRadio, AudioItem playlistItem)
    {
        radio = parentRadio;
        item = playlistItem;
    }
	
	@Override
	public final void run() 
    {
    	// 3: track info loading dialog
    	radio.removeDialog(3);
    	radio.trackInfoTask = null;
    	
    	radio.trackItem = null;
    	radio.trackInfoTitle = item.getTitle();
    	radio.trackInfoArtist = "";
    	radio.trackInfoAlbum = "";
    	radio.trackInfoYear = "";
    	radio.trackInfoShoutcast = "";
    	radio.trackInfoUrl = item.getUri();
    	
    	radio.trackInfoScrollY = 0;
    	
    	radio.showingTrackInfo = true;
    	// 2: track info dialog
        radio.showDialog(2);
    }
}
