package com.mivorio.dev283381.app341671;

//Empty track info
final class ResetTrackInfoRunnable implements Runnable {
  final Radio123569 radio;
  final AudioItem item;

  ResetTrackInfoRunnable(Radio123569 radio1, AudioItem audioItem) {
    radio = radio1;
    item = audioItem;
  }

  /**
   * Fallback that shows dialog 2 with only the item title and address, and every other field
   * blanked.
   */
  public final void run() {
    //Close the loading dialog
    radio.removeDialog(3);
    radio.trackLoadTask = null;
    // Here the pending item is cleared before the fields are written, while the metadata
    // callbacks clear it afterwards.
    radio.pendingTrackItem = null;
    radio.trackInfoTitle = item.getTitle();
    radio.trackInfoArtist = "";
    radio.trackInfoAlbum = "";
    radio.trackInfoYear = "";
    //Other elements
    radio.trackInfoShoutcast = "";
    radio.trackInfoDescription = item.getUri();
    radio.trackInfoScrollY = 0;
    //Show track info
    radio.showingTrackInfo = true;
    radio.showDialog(2);
  }
}
