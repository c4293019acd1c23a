/*
 * Receives stream metadata for a Radio123566 track-info request, fills the activity's track-info
 * fields from it and the requested item, and shows dialog 2 after removing progress dialog 3. The
 * task reference and pending item are both cleared.
 */
package com.mivorio.dev283381.app341671;

final class RadioInfoCallback implements MetadataListener {

	RadioInfoCallback(Radio123566 r, AudioItem i) {
		radio = r;
		item = i;
	}

	@Override
	public final void onMetadata(StreamMetadata metadata) {
		radio.removeDialog(3);
		radio.trackInfoTask = null;
		
		// Null or the shared empty metadata falls through to the else branch: item title only and
		// no listener text.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String EOL = System.getProperty("line.separator");
			
			// A non-empty song title follows a blank line, so title "Station" and song "Song" give
			// "Station", EOL, EOL, "Song".
			if (metadata.getSongTitle().length() > 0) {
				radio.trackInfoTitle = item.getTitle() + EOL + EOL + metadata.getSongTitle();
			} else {
				radio.trackInfoTitle = item.getTitle();
			}
			
			int status = metadata.getStatus();
			String statusInfo;
			// Any nonzero status shows the online string; only 0 shows offline.
			if (status != 0) {
				statusInfo = radio.getString(R.string.metadata_status_online);
			} else {
				statusInfo = radio.getString(R.string.metadata_status_offline);
			}
			
			int cLis = metadata.getCurrentListeners();
			int uLis = metadata.getUniqueListeners();
			int pLis = metadata.getPeakListeners();
			int mLis = metadata.getMaxListeners();
			int kbps = metadata.getBitrate();
			
			// Five lines joined by the platform line separator: status, current and unique
			// listeners, peak, maximum and bitrate, each formatted through a string resource.
			radio.trackInfoShoutcast = statusInfo + EOL + radio.getString(R.string.metadata_current_listeners, cLis, uLis) + 
					EOL + radio.getString(R.string.metadata_peak_listeners, pLis) + EOL + radio.getString(R.string.metadata_max_listeners, mLis) +
					EOL + radio.getString(R.string.metadata_bitrate, kbps);
		} else {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}
		
		// Artist, album and year are always blank here, and the item URI fills the description.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getUri();
		
		// Scroll position is reset to 0 before the flag is set and dialog 2 is shown.
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.pendingTrackItem = null;
		radio.showDialog(2);
	}

	private final AudioItem item;
	private final Radio123566 radio;
}
