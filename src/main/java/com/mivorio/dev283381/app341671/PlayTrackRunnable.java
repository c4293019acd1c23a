package com.mivorio.dev283381.app341671;

/**
 * Opens dialog 2 with only title and URL, with no tag info loaded.
 */
final class PlayTrackRunnable implements Runnable {
	PlayTrackRunnable(Radio123567 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void run() {
		radio.removeDialog(3);
		Radio123567.resetTrackInfo(radio);
		// Unlike the callbacks, this prepares before filling the fields instead of after updating
		// the views.
		Radio123567.prepareTrackInfo(radio);
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoUrl = item.getUrl();
		Radio123567.updateTrackInfoViews(radio);
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
	
	final Radio123567 radio;
	final AudioItem item;
}
