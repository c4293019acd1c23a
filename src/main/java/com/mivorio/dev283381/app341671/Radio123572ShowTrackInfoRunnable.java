/*
 * Replaces loading dialog 3 with track-info dialog 2 for one item on a Radio123572 screen.
 */
package com.mivorio.dev283381.app341671;

/**
 * Opens dialog 2 with only the item's title and URI, clearing every other field so nothing from an
 * earlier item remains.
 */
final class Radio123572ShowTrackInfoRunnable implements Runnable {

    Radio123572ShowTrackInfoRunnable(Radio123572 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }
    
    @Override
    public final void run() 
    {
        // Show the dialog box with the basic item information.
        radio.removeDialog(3);
        // Clearing infoLoadTask and trackInfoItem before the dialog opens leaves no lookup or item
        // attached to this display.
        radio.infoLoadTask = null;
        radio.trackInfoItem = null;

        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getUri();
        // An offset of 0 opens the dialog at the top instead of where a previous item was left.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
    
    final Radio123572 radio;	
    final AudioItem item;

}
