/*
 * Removes progress dialog 3, clears the Radio123566 task and pending item, then shows track-info
 * dialog 2 with only the item's title and URI filled and every other info field blank.
 */
package com.mivorio.dev283381.app341671;

final class ShowInfoRunnable3 implements Runnable {

	ShowInfoRunnable3(Radio123566 r, AudioItem i) {
		radio = r;
		item = i;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		radio.trackInfoTask = null;
		// Unlike the metadata callbacks, the item is cleared before the fields are filled.
		radio.pendingTrackItem = null;
		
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

	final Radio123566 radio;
	private final AudioItem item;
}
