package com.mivorio.dev283381.app341671;

//Metadata callback
final class TrackInfoListener2 implements MetadataCallback {
  final Radio123569 radio;
  final AudioItem item;

  TrackInfoListener2(Radio123569 radio1, AudioItem audioItem) {
    radio = radio1;
    item = audioItem;
  }

  /**
   * The title always comes from the item. Artist, album and year come from trackInfo only when it
   * is non-null; otherwise they are empty.
   */
  @Override
  public final void onMetadata(TrackInfo trackInfo) {
    // Close the loading dialog
    radio.removeDialog(3);
    radio.trackLoadTask = null;
    radio.trackInfoTitle = item.getTitle();
    //Show track info
    if (trackInfo != null) {
      //We have a valid info, so just fill in the pieces
      radio.trackInfoArtist = trackInfo.getArtist();
      radio.trackInfoAlbum = trackInfo.getAlbum();
      radio.trackInfoYear = trackInfo.getYear();
    } else {
      //We don't have valid metadata, so just show empty text
      radio.trackInfoArtist = "";
      radio.trackInfoAlbum = "";
      radio.trackInfoYear = "";
    }
    //Other elements
    radio.trackInfoShoutcast = "";
    radio.trackInfoDescription = item.getUri();
    radio.trackInfoScrollY = 0;
    //Show track info
    radio.showingTrackInfo = true;
    radio.pendingTrackItem = null;
    // Dialog 3 is removed first and dialog 2 is shown last, after the showing flag is set.
    radio.showDialog(2);
  }
}
