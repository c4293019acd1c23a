/*
 * Shows dialog 2 with only the item's own data: removes dialog 3, drops the loader, then fills the
 * title and URI, blanks the other fields and resets the scroll before showing.
 */
package com.mivorio.dev283381.app341671;

final class PlayStreamRunnable implements Runnable {
	PlayStreamRunnable(Radio123568 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void run() {
		radio.removeDialog(3);
		radio.trackInfoLoader = null;
		// Here pendingTrackInfoItem is cleared before the fields are filled, unlike in the callbacks.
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
	
	final Radio123568 radio;
	final AudioItem item;
}
