/*
 * Receives looked-up tag data for one item, fills the activity's track-info fields and swaps
 * dialog 3 for dialog 2.
 */
package com.mivorio.dev283381.app341671;

final class Radio123564MetadataCallback implements MetadataCallback
{
	final Radio123564 radio;
	final AudioItem item;

	Radio123564MetadataCallback(Radio123564 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onMetadata(TrackInfo objInfo)
	{
		radio.removeDialog(3);
		radio.trackInfoTask = null;
		radio.trackTitle = item.getTitle();
		// A null result still opens the dialog, with empty artist, album and year; the title and
		// URI come from the item either way.
		if (objInfo != null)
		{
			radio.trackArtist = objInfo.getArtist();
			radio.trackAlbum = objInfo.getAlbum();
			radio.trackYear = objInfo.getYear();
		}
		else
		{
			radio.trackArtist = "";
			radio.trackAlbum = "";
			radio.trackYear = "";
		}
		radio.trackShoutcast = "";
		radio.trackDescription = item.getUri();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.trackInfoItem = null;
		radio.showDialog(2);
	}
}
