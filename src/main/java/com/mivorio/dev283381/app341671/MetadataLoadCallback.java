/*
 * Turns stream metadata for one item into the track-info fields on radio and shows dialog 2, after
 * removing dialog 3 and dropping the loader. The title is the item's, followed by the song title
 * after a blank line when one is known. The shoutcast text lists status, listeners and bitrate,
 * one per line.
 */
package com.mivorio.dev283381.app341671;

final class MetadataLoadCallback implements MetadataListener {
	MetadataLoadCallback(Radio123568 radio, AudioItem item) 
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void onMetadata(StreamMetadata metadata) {
		radio.removeDialog(3);
		radio.trackInfoLoader = null;
		
		// empty() is compared by reference, so only that exact instance or null takes the plain
		// path.
		if (metadata == null || metadata == StreamMetadata.empty()) {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		} else {
			String separator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				radio.trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
			} else {
				radio.trackInfoTitle = item.getTitle();
			}
			StringBuilder sb = new StringBuilder();
			// Any nonzero status counts as online.
			String statusStr = (metadata.getStatus() != 0) ? radio.getString(R.string.metadata_status_online) :
				radio.getString(R.string.metadata_status_offline);
			sb.append(statusStr).append(separator);
			sb.append(radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(separator);
			sb.append(radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())).append(separator);
			sb.append(radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners())).append(separator);
			// The last line gets no trailing separator.
			sb.append(radio.getString(R.string.metadata_bitrate, metadata.getBitrate()));
			radio.trackInfoShoutcast = sb.toString();			
		}
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getUri();
		
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.pendingTrackInfoItem = null;
		radio.showDialog(2);
	}
	
	final Radio123568 radio;
	final AudioItem item;
}
