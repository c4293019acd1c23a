/*
 * Turns the lookup result into dialog fields. It removes progress dialog 3, clears the task and
 * pending item, and shows dialog 2 with the item's title and URI. A null info blanks artist, album
 * and year, and shoutcast is always blank here.
 */
package com.mivorio.dev283381.app341671;

/** Fills Radio123555's track info fields from a file's or asset's tags, then shows dialog 2. */
final class Radio123555TrackInfoCallback implements MetadataCallback {
    final Radio123555 radio;
    final AudioItem item;

    Radio123555TrackInfoCallback(Radio123555 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onMetadata(TrackInfo info) {
        radio.removeDialog(3);
        radio.loadTask = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = info != null ? info.getArtist() : "";
        radio.trackInfoAlbum = info != null ? info.getAlbum() : "";
        radio.trackInfoYear = info != null ? info.getYear() : "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getUri();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.gettingTrackInfo = null;
        radio.showDialog(2);
    }
}
