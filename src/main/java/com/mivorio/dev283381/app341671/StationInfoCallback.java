/*
 * Handles a TrackInfo result for a Radio123566 track-info request: removes dialog 3, copies
 * artist, album and year from the info or blanks them when it is null, fills title and URI from
 * the item, then shows dialog 2.
 */
package com.mivorio.dev283381.app341671;

final class StationInfoCallback implements MetadataCallback {

	StationInfoCallback(Radio123566 r, AudioItem i) {
		radio = r;
		item = i;
	}

	@Override
	public final void onMetadata(TrackInfo info) {
		radio.removeDialog(3);
		radio.trackInfoTask = null;
		
		radio.trackInfoTitle = item.getTitle();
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
		radio.pendingTrackItem = null;
		radio.showDialog(2);
	}

	private final AudioItem item;
	private final Radio123566 radio;
}
