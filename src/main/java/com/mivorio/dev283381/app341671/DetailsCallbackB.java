/*
 * Receives metadata for one item, removes dialog 3 and clears the pending task and item. It fills
 * Radio123553's track-info fields, with artist, album and year empty when the result is null, and
 * puts the item's URI in trackInfoDescription. It then shows dialog 2.
 */
package com.mivorio.dev283381.app341671;

final class DetailsCallbackB implements MetadataCallback {
    final Radio123553 radio;
    final AudioItem item;

    DetailsCallbackB(Radio123553 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onMetadata(TrackInfo details) {
        radio.removeDialog(3);
        radio.trackInfoTask = null;
        radio.trackInfoTitle = item.getTitle();
        if (details != null) {
            radio.trackInfoArtist = details.getArtist();
            radio.trackInfoAlbum = details.getAlbum();
            radio.trackInfoYear = details.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getUri();
        // Resets the scroll to the top, so the new info dialog doesn't open at a previous offset.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoItem = null;
        radio.showDialog(2);
    }
}
