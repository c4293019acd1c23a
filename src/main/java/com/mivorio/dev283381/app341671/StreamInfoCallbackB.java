/*
 * Receives stream metadata for one item, removes dialog 3, clears the pending task and item, and
 * fills Radio123553's track-info fields before showing dialog 2. The title is the item's title,
 * with the current song added when the stream reports one. The shoutcast text holds the stream
 * statistics. Artist, album and year are blanked, and the item's URI goes into
 * trackInfoDescription.
 */
package com.mivorio.dev283381.app341671;

final class StreamInfoCallbackB implements MetadataListener {
    final Radio123553 radio;
    final AudioItem item;

    StreamInfoCallbackB(Radio123553 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onMetadata(StreamMetadata metadata) {
        radio.removeDialog(3);
        radio.trackInfoTask = null;
        // A null result and the shared empty instance, which is compared by reference, both count
        // as no data: the plain title is shown with blank shoutcast text.
        if (metadata == null || metadata == StreamMetadata.empty()) {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        } else {
            String newline = System.getProperty("line.separator");
            // A non-empty song title is placed after a blank line. For example, a station "Jazz"
            // with song "Blue" gives "Jazz", an empty line, then "Blue".
            if (metadata.getSongTitle().length() > 0) {
                radio.trackInfoTitle = new StringBuilder().append(item.getTitle()).append(newline).append(newline).append(metadata.getSongTitle()).toString();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }
            // Five lines joined with the platform line separator: online or offline (online when
            // getStatus() is nonzero), current and unique listeners, peak listeners, max
            // listeners, and bitrate. Each line is filled into a string resource format.
            radio.trackInfoShoutcast = new StringBuilder().append(metadata.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)).append(newline).append(radio.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())})).append(newline).append(radio.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(metadata.getPeakListeners())})).append(newline).append(radio.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(metadata.getMaxListeners())})).append(newline).append(radio.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(metadata.getBitrate())})).toString();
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
