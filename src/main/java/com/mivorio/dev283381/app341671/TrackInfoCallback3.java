/*
 * Handles fetched track metadata for Radio123559. It closes dialog 3, clears the task and fills
 * the track-info fields from the item and trackInfo, then shows dialog 2. A null trackInfo leaves
 * artist, album and year empty. The stream text is always cleared and the scroll reset to 0.
 */
package com.mivorio.dev283381.app341671;

final class TrackInfoCallback3 implements MetadataCallback {
    final Radio123559 radio;
    final AudioItem item;

    TrackInfoCallback3(Radio123559 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadata(TrackInfo trackInfo) {
        this.radio.removeDialog(3);
        this.radio.trackInfoTask = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        if (trackInfo != null) {
            this.radio.trackInfoArtist = trackInfo.getArtist();
            this.radio.trackInfoAlbum = trackInfo.getAlbum();
            this.radio.trackInfoYear = trackInfo.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getUri();
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.pendingTrackItem = null;
        this.radio.showDialog(2);
    }
}
