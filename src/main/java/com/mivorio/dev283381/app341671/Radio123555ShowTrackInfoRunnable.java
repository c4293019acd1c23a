/*
 * Closes progress dialog 3 and opens dialog 2 with only the item's title, and with its URI as the
 * description. Artist, album, year and shoutcast are blanked so values from an earlier track do
 * not show, and the scroll starts at the top.
 */
package com.mivorio.dev283381.app341671;

/** Shows Radio123555's track info dialog with the title and address only, when tags cannot be read. */
final class Radio123555ShowTrackInfoRunnable implements Runnable {
    final Radio123555 radio;
    final AudioItem item;

    Radio123555ShowTrackInfoRunnable(Radio123555 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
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
