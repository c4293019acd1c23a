/*
 * Receives stream metadata for an item, builds the track-info fields from it and swaps dialog 3
 * for dialog 2.
 */
package com.mivorio.dev283381.app341671;

final class Radio123565StreamInfoCallback implements MetadataListener
{

	final Radio123565 radio;
	final AudioItem item;

	Radio123565StreamInfoCallback(Radio123565 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onMetadata(StreamMetadata metadata)
	{
		radio.removeDialog(3);
		radio.infoTask = null;
		// Null, or the very object StreamMetadata.empty() returns (compared by reference), gives
		// just the item title and an empty stream text.
		if (metadata != null && metadata != StreamMetadata.empty())
		{
			String lineSep = System.getProperty("line.separator");
			// A non-empty song title goes below the item title after a blank line, e.g. "Station",
			// two separators, then "Song".
			if (metadata.getSongTitle().length() > 0)
			{
				radio.trackInfoTitle = item.getTitle() + lineSep + lineSep + metadata.getSongTitle();
			}
			else
			{
				radio.trackInfoTitle = item.getTitle();
			}
			// Five lines: online or offline by whether status is nonzero, then current and unique
			// listeners, peak, maximum and bitrate, each from a string resource.
			radio.trackInfoShoutcast = (metadata.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)) + lineSep
					+ radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + lineSep + radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())
					+ lineSep + radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + lineSep + radio.getString(R.string.metadata_bitrate, metadata.getBitrate());
		}
		else
		{
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getUri();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.trackInfoItem = null;
		radio.showDialog(2);
	}
}
