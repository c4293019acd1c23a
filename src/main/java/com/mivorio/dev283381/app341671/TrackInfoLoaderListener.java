/*
 * Turns one stream status lookup into text fields on Radio123559 and then opens dialog 2. Real
 * metadata adds the song to the title and builds a multi-line status block; null or the shared
 * empty instance leaves only the item's title. Artist, album and year are always blanked for this
 * lookup.
 */
package com.mivorio.dev283381.app341671;

/**
 * Handles stream metadata for Radio123559. It closes dialog 3, fills the info fields including the
 * stream status, and opens dialog 2.
 */
final class TrackInfoLoaderListener implements MetadataListener {
    final Radio123559 radio;
    final AudioItem item;

    TrackInfoLoaderListener(Radio123559 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata) {
        this.radio.removeDialog(3);
        this.radio.trackInfoTask = null;
        // Uses the platform's line separator, which on Android is a single newline.
        String separator = System.getProperty("line.separator");
        // An identity check: parse returns the EMPTY object on every failure, so failed lookups
        // fall to the else branch.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            // With item title "Live" and song "Song", the title becomes "Live", two line breaks,
            // then "Song"; an empty song leaves just "Live".
            this.radio.trackInfoTitle = metadata.getSongTitle().length() > 0
                    ? this.item.getTitle() + separator + separator + metadata.getSongTitle() : this.item.getTitle();
            // A nonzero status reads as online; the block then lists current and unique listeners,
            // peak, maximum and bitrate, each on its own line.
            this.radio.trackInfoShoutcast = this.radio.getString(metadata.getStatus() != 0
                    ? R.string.metadata_status_online : R.string.metadata_status_offline) + separator
                    + this.radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + separator
                    + this.radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + separator
                    + this.radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + separator
                    + this.radio.getString(R.string.metadata_bitrate, metadata.getBitrate());
        } else {
            this.radio.trackInfoTitle = this.item.getTitle();
            this.radio.trackInfoShoutcast = "";
        }
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoDescription = this.item.getUri();
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.pendingTrackItem = null;
        this.radio.showDialog(2);
    }
}
