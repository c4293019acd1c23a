/*
 * Removes dialog 3 and drops the loader, fills radio's track-info fields for one item from a
 * TrackInfo result, then shows dialog 2.
 */
package com.mivorio.dev283381.app341671;

final class StreamInfoCallback3 implements MetadataCallback {
	StreamInfoCallback3(Radio123568 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void onMetadata(TrackInfo info) {
		radio.removeDialog(3);
		radio.trackInfoLoader = null;
		radio.trackInfoTitle = item.getTitle();
		// A null result leaves artist, album and year as empty strings instead of null.
		if (info != null) {
			radio.trackInfoArtist = info.getArtist();
			radio.trackInfoAlbum = info.getAlbum();
			radio.trackInfoYear = info.getYear();
		} else {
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
	
	final Radio123568 radio;

	final AudioItem item;
}
