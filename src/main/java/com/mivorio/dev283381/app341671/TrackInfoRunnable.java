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
     * loader is reset before any field is filled.
     */
    @Override
    public final void run() {
        radio.removeDialog(3);
        Radio123570.clearTrackInfo(radio);
        Radio123570.resetInfoLoader(radio);
        radio.trackInfoTitle = (item.getTitle());
        radio.trackInfoArtist = ("");
        radio.trackInfoAlbum = ("");
        radio.trackInfoYear = ("");
        radio.trackInfoShoutcast = ("");
        radio.trackInfoUrl = (item.getUrl());
        Radio123570.updateTrackInfoViews(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
