package com.mivorio.dev283381.app341671;

/**
 * A class to handle the track info callback.
 */
final class SecondTrackInfoCallback implements DetailsListener {

    /***************************** Member Variables *****************************/

    final Radio123563 radio;
    final AudioItem item;
    
    /**************************** Package Methods *****************************/
    
    SecondTrackInfoCallback (Radio123563 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }
    
    @Override
    public final void onDetailsLoaded(ExtendedInfo info) {

        // Dialog 3 is closed before the info dialog is built and shown as dialog 2.
        radio.removeDialog(3);
        radio.createTrackInfoDialog();
        
        // --- Populate the data ---
        radio.infoTitle = item.getTitle();
        // A null info means no details were found. The dialog still opens, with the title and a
        // blank artist, album and year.
        if (info != null) {
            radio.infoArtist = info.getArtist();
            radio.infoAlbum = info.getAlbum();
            radio.infoYear = info.getYear();
        } else {
            radio.infoArtist = "";
            radio.infoAlbum = "";
            radio.infoYear = "";
        }
        
        // Track details carry no stream data, so text from an earlier stream lookup is cleared.
        radio.infoShoutcast = "";
        
        // --- Set the album art ---
        radio.albumArtUrl = item.getAlbumArtUrl();
        
        radio.createTrackInfoImage();
        radio.showingTrackInfo = true;
        
        radio.updateTrackInfoState();
        radio.showDialog(2);
    }
}
