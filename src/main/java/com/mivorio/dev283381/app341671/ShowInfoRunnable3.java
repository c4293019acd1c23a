package com.mivorio.dev283381.app341671;

/**
 * Shows the track-info dialog with only the item's title and image.
 */
final class ShowInfoRunnable3 implements Runnable {

	ShowInfoRunnable3(Radio123566 r, AudioItem i) {
		radio = r;
		item = i;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		Radio123566.access$4200(radio);
		// Unlike the metadata callbacks, access$5000 runs before the fields are filled.
		Radio123566.access$5000(radio);
		
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoImage = item.getImageUrl();
		
		Radio123566.access$4600(radio);
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}

	final Radio123566 radio;
	private final AudioItem item;
}
