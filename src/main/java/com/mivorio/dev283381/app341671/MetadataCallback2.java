/*
 * Receives stream metadata for an item, closes dialog 3, clears trackInfoTask, fills the radio's
 * track-info fields and opens dialog 2. Usable metadata appends the song title after a blank line
 * and builds the stream text: status, listeners, peak, max and bitrate, one per line. A null or
 * empty result keeps only the item title and blank stream text.
 */
package com.mivorio.dev283381.app341671;

final class MetadataCallback2 implements MetadataListener {
    final Radio123560 radio;
    final AudioItem item;

    MetadataCallback2(Radio123560 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata result) {
        this.radio.removeDialog(3);
        this.radio.trackInfoTask = null;
        // A result that is the same object as StreamMetadata.empty() is treated the same as null.
        if (result != null && result != StreamMetadata.empty()) {
            String sep = System.getProperty("line.separator");
            // Example: item title "A" and song title "B" give "A", a blank line, then "B"; an
            // empty song title gives just "A".
            if (result.getSongTitle().length() > 0) {
                this.radio.trackInfoTitle = this.item.getTitle() + sep + sep + result.getSongTitle();
            } else {
                this.radio.trackInfoTitle = this.item.getTitle();
            }
            // Any nonzero status reads as online; zero reads as offline.
            String status = result.getStatus() != 0 ? this.radio.getString(R.string.metadata_status_online) : this.radio.getString(R.string.metadata_status_offline);
            this.radio.trackInfoShoutcast = String.valueOf(status) + sep + this.radio.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(result.getCurrentListeners()), Integer.valueOf(result.getUniqueListeners())}) + sep + this.radio.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(result.getPeakListeners())}) + sep + this.radio.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(result.getMaxListeners())}) + sep + this.radio.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(result.getBitrate())});
        } else {
            this.radio.trackInfoTitle = this.item.getTitle();
            this.radio.trackInfoShoutcast = "";
        }
        // Artist, album and year are always blanked here, and the description is the item's URI.
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoDescription = this.item.getUri();
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.pendingTrackInfoItem = null;
        this.radio.showDialog(2);
    }
}
