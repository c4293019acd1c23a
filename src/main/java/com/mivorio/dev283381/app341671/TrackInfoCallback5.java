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
     * first and the finished task dropped. A null info
     * leaves artist, album and year empty. The title and URL always come from the item.
     */
    @Override
    public final void onMetadata(TrackInfo info) {
        radio.removeDialog(3);
        radio.trackInfoTask = null;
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
        radio.trackInfoDescription = (item.getUri());
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        // The pending item is cleared only after the scroll offset is reset.
        radio.trackInfoItem = null;
        radio.showDialog(2);
    }
}
