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
		radio.trackInfoLoader = null;
		// Unlike the callbacks, this clears the item before filling the fields instead of after
		// resetting the scroll.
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
	
	final Radio123567 radio;
	final AudioItem item;
}
