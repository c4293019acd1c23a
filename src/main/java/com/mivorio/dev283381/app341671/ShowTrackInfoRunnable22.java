/*
 * Opens the track info dialog for an item without looked-up details. It closes the loading dialog,
 * clears the task and pendingItem, takes the title and description from the item, blanks the other
 * fields, resets the scroll, and shows dialog 2.
 */
package com.mivorio.dev283381.app341671;

final class ShowTrackInfoRunnable22 implements Runnable
{
	final Radio123548 radio;
	final AudioItem item;

	ShowTrackInfoRunnable22(Radio123548 parentRadio, AudioItem playlistItem)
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

    	radio.pendingItem = null;
    	radio.trackInfoTitle = item.getTitle();
    	radio.trackInfoArtist = "";
    	radio.trackInfoAlbum = "";
    	radio.trackInfoYear = "";
    	radio.trackInfoShoutcast = "";
    	radio.trackInfoDescription = item.getUri();

    	radio.trackInfoScrollY = 0;

    	radio.showingTrackInfo = true;
    	// 2: track info dialog
        radio.showDialog(2);
    }
}
