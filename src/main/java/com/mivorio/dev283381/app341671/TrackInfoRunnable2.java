/*
 * Opens dialog 2 showing only the item's title and URI, with every other track info field blanked.
 */
package com.mivorio.dev283381.app341671;

/**
  * Track info runnable
  */
final class TrackInfoRunnable2 implements Runnable {
    AudioItem item;
    Radio123571 radio;
    
    TrackInfoRunnable2(Radio123571 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
	};
    
    @Override
    public final void run() {
        // Dialog 3 is closed, and both infoTask and pendingTrack are cleared, before any field is
        // filled.
        radio.removeDialog(3);
        radio.infoTask = null;
        radio.pendingTrack = null;
        radio.trackInfoTitle = (item.getTitle());
        radio.trackInfoArtist = ("");
        radio.trackInfoAlbum = ("");
        radio.trackInfoYear = ("");
        radio.trackInfoShoutcast = ("");
        radio.trackInfoDescription = (item.getUri());
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
