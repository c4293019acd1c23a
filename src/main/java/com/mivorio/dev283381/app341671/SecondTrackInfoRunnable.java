package com.mivorio.dev283381.app341671;

/**
 * A class to display the track info dialog within the main UI thread.
 */
final class SecondTrackInfoRunnable implements Runnable {

    /***************************** Member Variables *****************************/

    final Radio123563 radio;
    final AudioItem item;
    
    /**************************** Package Methods *****************************/
    
    SecondTrackInfoRunnable (Radio123563 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }
    
    @Override
    public final void run() {
        
        // Dialog 3 is closed before dialog 2 is shown with these values.
        radio.removeDialog(3);
        radio.trackInfoTask = null;
        radio.gettingTrackInfo = null;
        
        // --- Populate the fields ---
        radio.trackInfoTitle = item.getTitle();
        // Only the title and URI come from the item. The other fields are blanked so nothing
        // from an earlier track shows.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        
        // --- Set the description ---
        radio.trackInfoDescription = item.getUri();
        
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        
        radio.showDialog(2);
    }
}
