/*
 * Shows track info built only from the item. It closes dialog 3, clears the task and pending item,
 * and sets the title and URI. Artist, album, year and stream text are blanked, scroll reset, then
 * dialog 2 opens.
 */
package com.mivorio.dev283381.app341671;

final class TrackInfoUpdater implements Runnable {
    final Radio123559 radio;
    final AudioItem item;

    TrackInfoUpdater(Radio123559 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        this.radio.trackInfoTask = null;
        this.radio.pendingTrackItem = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getUri();
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
