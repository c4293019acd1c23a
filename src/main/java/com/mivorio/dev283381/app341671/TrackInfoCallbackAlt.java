package com.mivorio.dev283381.app341671;

/**
 * Shows dialog 2 once the lookup returns. A null result leaves artist, album and year blank.
 */
final class TrackInfoCallbackAlt implements MetadataCallback {
    final Radio123560 radio;
    final AudioItem item;

    TrackInfoCallbackAlt(Radio123560 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.radio.removeDialog(3);
        Radio123560.resetTrackInfo(this.radio);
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
        this.radio.trackInfoUrl = this.item.getUrl();
        Radio123560.prepareTrackInfo(this.radio);
        this.radio.showingTrackInfo = true;
        // Here the state reset comes after showingTrackInfo is set, just before the dialog
        // appears.
        Radio123560.resetTrackInfoState(this.radio);
        this.radio.showDialog(2);
    }
}
