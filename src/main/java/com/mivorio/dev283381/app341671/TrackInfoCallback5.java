package com.mivorio.dev283381.app341671;

/**
  * Track info callback
  */
final class TrackInfoCallback5 implements MetadataCallback {		
	AudioItem item;
	Radio123570 radio;
    
    TrackInfoCallback5(Radio123570 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
	};
    
    /**
     * Fills the track info fields from the loaded info, then shows dialog 2. Dialog 3 is removed
     * first and the earlier info cleared, so stale values never reach the views. A null info
     * leaves artist, album and year empty. The title and URL always come from the item.
     */
    @Override
    public final void onTrackInfoLoaded(TrackInfo info) {
        radio.removeDialog(3);
        Radio123570.clearTrackInfo(radio);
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
        Radio123570.updateTrackInfoViews(radio);
        radio.showingTrackInfo = true;
        // The loader is reset only after the views are updated.
        Radio123570.resetInfoLoader(radio);
        radio.showDialog(2);
    }
}
