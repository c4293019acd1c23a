package com.mivorio.dev283381.app341671;

/**
  * Track info callback
  */
final class TrackInfoCallback22 implements MetadataCallback {
    AudioItem item;
    Radio123571 radio;
    
    TrackInfoCallback22(Radio123571 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
	};
    
    /**
     * Shows dialog 2 with the item's title and URL plus the loaded artist, album and year. A null
     * info leaves those three empty. Dialog 3 is removed and old info cleared first, and the
     * loader is reset only after the views update.
     */
    @Override
    public final void onTrackInfoLoaded(TrackInfo info) {
        radio.removeDialog(3);
        Radio123571.clearTrackInfo(radio);
        radio.trackInfoTitle = (item.getTitle());
        if (info != null) {
            radio.trackInfoArtist = (info.getArtist());
            radio.trackInfoAlbum = (info.getAlbum());
            radio.trackInfoYear= (info.getYear());
        } else {
            radio.trackInfoArtist = ("");
            radio.trackInfoAlbum = ("");
            radio.trackInfoYear = ("");
        }
        radio.trackInfoShoutcast = ("");
        radio.trackInfoUrl = (item.getUrl());
        Radio123571.updateTrackInfoViews(radio);
        radio.showingTrackInfo = true;
        Radio123571.resetInfoLoader(radio);
        radio.showDialog(2);
    }
}
