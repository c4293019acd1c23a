/*
 * Shows dialog 2 for an item using only its title and URI. It removes dialog 3, clears the pending
 * task and item, blanks artist, album, year and shoutcast text, and resets the scroll to the top.
 */
package com.mivorio.dev283381.app341671;

final class ShowInfoRunnable2 implements Runnable {
    final Radio123552 radio;
    final AudioItem item;

    ShowInfoRunnable2(Radio123552 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        radio.trackInfoTask = null;
        radio.trackInfoItem = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoLink = item.getUri();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
