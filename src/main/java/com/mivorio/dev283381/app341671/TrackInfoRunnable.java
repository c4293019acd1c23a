package com.mivorio.dev283381.app341671;

/**
  * Track info runnable
  */
final class TrackInfoRunnable implements Runnable {
	AudioItem item;
	Radio123570 radio;
    
    TrackInfoRunnable(Radio123570 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
	};
    
    /**
     * Shows dialog 2 with only the item's title and URL. Every other field is blanked, and the
     * task and pending item are cleared before any field is filled.
     */
    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.trackInfoTask = null;
        radio.trackInfoItem = null;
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
