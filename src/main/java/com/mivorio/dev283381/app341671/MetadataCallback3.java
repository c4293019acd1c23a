/*
 * Turns stream metadata into the text of the track info dialog and shows it. Dialog 3 is closed
 * and infoTask dropped first, then the activity's trackInfo fields are filled and dialog 2 opened.
 */
package com.mivorio.dev283381.app341671;

/**
  * Metadata callback
  */
final class MetadataCallback3 implements MetadataListener {
    AudioItem item;
    Radio123571 radio;
    
    MetadataCallback3(Radio123571 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
	};
    
    @Override
    public final void onMetadata(StreamMetadata metadata) {
        radio.removeDialog(3);
        radio.infoTask = null;
        // Both null and the shared empty() instance, compared by reference, fall back to the item
        // title with no stream text.
        if ((metadata == null) || (metadata == StreamMetadata.empty())) {
            radio.trackInfoTitle = (item.getTitle());
            radio.trackInfoShoutcast = ("");
        } else {
            String newline = System.getProperty("line.separator");
            // A non-empty song title follows a blank line; for example, item Jazz FM and song Blue
            // give Jazz FM, two line separators, then Blue.
            if (metadata.getSongTitle().length() > 0) {
                radio.trackInfoTitle = (item.getTitle() + newline + newline + metadata.getSongTitle());
            } else {
                radio.trackInfoTitle = (item.getTitle());
            }
            StringBuilder sb = new StringBuilder();
            // Status 0 reads as offline and any other value as online; five lines follow, joined
            // by the line separator with none at the end.
            sb.append(radio.getString((metadata.getStatus() != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)));
            sb.append(newline);
            sb.append(radio.getString(R.string.metadata_current_listeners,
                    new Object[]{Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())}));
            sb.append(newline);
            sb.append(radio.getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())));
            sb.append(newline);
            sb.append(radio.getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())));
            sb.append(newline);
            sb.append(radio.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())));
            radio.trackInfoShoutcast = (sb.toString());
        }
        // Artist, album and year are always cleared, and the item URI becomes the description.
        radio.trackInfoArtist = ("");
        radio.trackInfoAlbum = ("");
        radio.trackInfoYear = ("");
        radio.trackInfoDescription = (item.getUri());
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.pendingTrack = null;
        radio.showDialog(2);
    }
}
