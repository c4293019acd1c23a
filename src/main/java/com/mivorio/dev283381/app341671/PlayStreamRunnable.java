package com.mivorio.dev283381.app341671;

/**
 * Opens dialog 2 with only title and URL filled in, without loading any info.
 */
final class PlayStreamRunnable implements Runnable {
	PlayStreamRunnable(Radio123568 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void run() {
		radio.removeDialog(3);
		Radio123568.resetTrackInfo(radio);
		// Here prepareTrackInfo runs before the fields are filled, unlike in the callbacks.
		Radio123568.prepareTrackInfo(radio);
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoUrl = item.getUrl();
		Radio123568.updateTrackInfoViews(radio);
		radio.showingTrackInfo = true;
		radio.showDialog(2);			
	}
	
	final Radio123568 radio;
	final AudioItem item;
}
