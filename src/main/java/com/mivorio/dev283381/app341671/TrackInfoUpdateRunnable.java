/*
 * Shows track info for an item with no fetched metadata. It removes dialog 3, clears the task and
 * pending item, sets the title and uses the URI as the description. It blanks artist, album, year
 * and stats text, resets the scroll, and shows dialog 2.
 */
package com.mivorio.dev283381.app341671;

final class TrackInfoUpdateRunnable 
implements Runnable
{

	TrackInfoUpdateRunnable(Radio123556 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}
	final Radio123556 radio;
	final AudioItem item;

	@Override
	public void run()
	{
		radio.removeDialog(3);
		radio.trackInfoTask = null;
		radio.pendingTrackInfoItem = null;
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getUri();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
