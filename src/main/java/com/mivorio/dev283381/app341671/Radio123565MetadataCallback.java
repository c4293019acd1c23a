/*
 * Receives looked-up tag data for one item, fills the activity's track-info fields and swaps
 * dialog 3 for dialog 2.
 */
package com.mivorio.dev283381.app341671;

final class Radio123565MetadataCallback implements MetadataCallback
{
	final Radio123565 radio;
	final AudioItem item;

	Radio123565MetadataCallback(Radio123565 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onMetadata(TrackInfo objInfo)
	{
		radio.removeDialog(3);
		radio.infoTask = null;
		radio.trackInfoTitle = item.getTitle();
		// A null result still opens the dialog, with empty artist, album and year; the title and
		// URI always come from the item.
		if (objInfo != null)
		{
			radio.trackInfoArtist = objInfo.getArtist();
			radio.trackInfoAlbum = objInfo.getAlbum();
			radio.trackInfoYear = objInfo.getYear();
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
		radio.trackInfoItem = null;
		radio.showDialog(2);
	}
}
