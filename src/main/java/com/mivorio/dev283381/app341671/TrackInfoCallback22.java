/*
 * Fills the track info fields from loaded tag info and opens dialog 2, after closing dialog 3 and
 * dropping infoTask.
 */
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
    
    @Override
    public final void onMetadata(TrackInfo info) {
        radio.removeDialog(3);
        radio.infoTask = null;
        radio.trackInfoTitle = (item.getTitle());
        // A null info blanks artist, album and year; title and description always come from the
        // item, and the stream text is always cleared.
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
        // pendingTrack is cleared just before the dialog opens.
        radio.pendingTrack = null;
        radio.showDialog(2);
    }
}
