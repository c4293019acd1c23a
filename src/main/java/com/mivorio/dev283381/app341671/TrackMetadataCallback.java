/*
 * Receives track tag metadata for an item and shows it. It removes dialog 3, clears the task, and
 * sets the item title. It takes artist, album and year from info when info is non-null and blanks
 * them otherwise. It then empties the stats text, uses the URI as the description, resets the
 * scroll, clears the pending item, and shows dialog 2.
 */
package com.mivorio.dev283381.app341671;

final class TrackMetadataCallback 
implements MetadataCallback
{
	TrackMetadataCallback(Radio123556 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}
	
	final Radio123556 radio;
	final AudioItem item;

	@Override
	public void onMetadata(TrackInfo info)
	{
		radio.removeDialog(3);
		radio.trackInfoTask = null;
		radio.trackInfoTitle = item.getTitle();
		if(info != null)
		{
			radio.trackInfoArtist = info.getArtist();
			radio.trackInfoAlbum = info.getAlbum();
			radio.trackInfoYear = info.getYear();
		}
		else
		{
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getUri();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.pendingTrackInfoItem = null;
		radio.showDialog(2);
	}
}
