/*
 * A MetadataCallback for Radio123573 that clears the screen's pending task and item and puts
 * dialog 2 in place of dialog 3.
 */
package com.mivorio.dev283381.app341671;

/** Fills Radio123573's track info from a file's tags and shows dialog 2 in place of dialog 3. */
final class DecodeCallback implements MetadataCallback {
    final Radio123573 radio;
    final AudioItem item;

    DecodeCallback(Radio123573 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadata(TrackInfo info) {
        radio.removeDialog(3);
        radio.pendingItemTask = null;
        radio.trackInfoTitle = item.getTitle();
        // A null info means no tags were read. Artist, album and year then fall back to empty
        // strings, while the title and description still come from the item.
        radio.trackInfoArtist = info != null ? info.getArtist() : "";
        radio.trackInfoAlbum = info != null ? info.getAlbum() : "";
        radio.trackInfoYear = info != null ? info.getYear() : "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getUri();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.pendingTrackItem = null;
        radio.showDialog(2);
    }
}
