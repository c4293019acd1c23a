/*
 * Takes track info for one AudioItem, closes dialog 3, copies the item's title and URI and the
 * info's artist, album and year into the Radio123563 fields, then shows dialog 2. A null info
 * blanks those three fields, and the stream summary is always cleared.
 */
package com.mivorio.dev283381.app341671;

/**
 * A class to handle the track info callback.
 */
final class SecondTrackInfoCallback implements MetadataCallback {

    /***************************** Member Variables *****************************/

    final Radio123563 radio;
    final AudioItem item;
    
    /**************************** Package Methods *****************************/
    
    SecondTrackInfoCallback (Radio123563 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }
    
    @Override
    public final void onMetadata(TrackInfo info) {

        radio.removeDialog(3);
        radio.trackInfoTask = null;
        
        // --- Populate the data ---
        radio.trackInfoTitle = item.getTitle();
        // With null info, artist, album and year are set to empty strings so that no values from
        // an earlier track stay in the shared fields.
        if (info != null) {
            radio.trackInfoArtist = info.getArtist();
            radio.trackInfoAlbum = info.getAlbum();
            radio.trackInfoYear = info.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        
        // This path carries no stream data, so that text is always emptied.
        radio.trackInfoShoutcast = "";
        
        // --- Set the description ---
        radio.trackInfoDescription = item.getUri();
        
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        
        radio.gettingTrackInfo = null;
        radio.showDialog(2);
    }
}
