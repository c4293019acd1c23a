package com.mivorio.dev283381.app341671;

/**
 * Empty final class; it declares no fields, methods or constructors.
 */
final class TrackLoadCallback implements MetadataCallback {
	TrackLoadCallback(Radio123567 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void onInfoLoaded(TrackInfo info) {
		radio.removeDialog(3);
		Radio123567.resetTrackInfo(radio);
		radio.trackInfoTitle = item.getTitle();
		// A null info still opens the dialog, with artist, album and year blank rather than null.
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
		Radio123567.updateTrackInfoViews(radio);
		radio.showingTrackInfo = true;
		Radio123567.prepareTrackInfo(radio);
		radio.showDialog(2);
	}
	
	final Radio123567 radio;
	final AudioItem item;
}
