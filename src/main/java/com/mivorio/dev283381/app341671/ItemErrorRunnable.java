/*
 * Follows IoErrorRunnable's steps on Radio123573 but writes the fields directly. It drops dialog
 * 3, the pending task and the pending item, blanks artist, album, year and Shoutcast text, and
 * resets the scroll before showing dialog 2.
 */
package com.mivorio.dev283381.app341671;

/** Shows Radio123573's dialog 2 with only the item's title and URI. */
final class ItemErrorRunnable implements Runnable {
    final Radio123573 radio;
    final AudioItem item;

    ItemErrorRunnable(Radio123573 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.pendingItemTask = null;
        radio.pendingTrackItem = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getUri();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
