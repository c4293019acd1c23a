package com.mivorio.dev283381.app341671;

/**
 * Copies tag info for one stream item into the track-info fields, then opens dialog 2.
 */
final class StreamInfoCallback3 implements MetadataCallback {
	StreamInfoCallback3(Radio123568 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void onInfoLoaded(TrackInfo info) {
		radio.removeDialog(3);
		Radio123568.resetTrackInfo(radio);
		radio.trackInfoTitle = item.getTitle();
		// A null info still opens the dialog, with blank artist, album and year.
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
		radio.trackInfoUrl = item.getUrl();
		Radio123568.updateTrackInfoViews(radio);
		radio.showingTrackInfo = true;
		Radio123568.prepareTrackInfo(radio);
		radio.showDialog(2);
	}
	
	final Radio123568 radio;

	final AudioItem item;
}
