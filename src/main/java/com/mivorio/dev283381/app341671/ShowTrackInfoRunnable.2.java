package com.mivorio.dev283381.app341671;

/**
 * Opens dialog 2 with only the item's title and art, clearing every other field so nothing from an
 * earlier item remains.
 */
final class ShowTrackInfoRunnable implements Runnable {

    ShowTrackInfoRunnable(Radio123572 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }
    
    @Override
    public final void run() 
    {
        // Show the dialog box with the basic item information.
        radio.removeDialog(3);
        Radio123572.access$4200(radio);
        Radio123572.access$5000(radio);

        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoArt = item.getArt();
        Radio123572.access$4600(radio); 
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
    
    final Radio123572 radio;	
    final AudioItem item;

}
