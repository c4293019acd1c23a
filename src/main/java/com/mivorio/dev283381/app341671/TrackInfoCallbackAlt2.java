package com.mivorio.dev283381.app341671;

//Metadata callback
final class TrackInfoCallbackAlt2 implements MetadataListener {
  final Radio123570 radio;
  final AudioItem item;

  TrackInfoCallbackAlt2(Radio123570 radio1, AudioItem audioItem) {
    radio = radio1;
    item = audioItem;
  }

  /**
   * Closes dialog 3 and drops the finished lookup task before filling the fields and
   * showing dialog 2.
   */
  @Override
  public final void onMetadata(StreamMetadata meta) {
    // Close the loading dialog
    radio.removeDialog(3);
    radio.trackInfoTask = null;

    //Show track info
    if (meta != null && meta != StreamMetadata.empty()) {
      //Metadata was valid, so build string
      String r = System.getProperty("line.separator");
      //Check for title existence
      if (meta.getSongTitle().length() > 0) {
        // Example: the item title, then a blank line, then the stream's song title.
        radio.trackInfoTitle = item.getTitle() + r + r + meta.getSongTitle();
      } else {
        radio.trackInfoTitle = item.getTitle();
      }
      //Form the shoutcast string for display
      radio.trackInfoShoutcast = (meta.getStatus() != 0 ?
                      radio.getString(R.string.metadata_status_online) :
                      radio.getString(R.string.metadata_status_offline)) + r +
                      radio.getString(R.string.metadata_current_listeners, meta.getCurrentListeners(), meta.getUniqueListeners()) + r +
                      radio.getString(R.string.metadata_peak_listeners, meta.getPeakListeners()) + r +
                      radio.getString(R.string.metadata_max_listeners, meta.getMaxListeners()) + r +
                      radio.getString(R.string.metadata_bitrate, meta.getBitrate());
    } else {
      //We don't have valid metadata, so just show empty text
      radio.trackInfoTitle = item.getTitle();
      radio.trackInfoShoutcast = "";
    }
    //Fill in the rest
    radio.trackInfoArtist = "";
    radio.trackInfoAlbum = "";
    radio.trackInfoYear = "";
    radio.trackInfoDescription = item.getUri();
    radio.trackInfoScrollY = 0;
    //Show track info
    radio.showingTrackInfo = true;
    // The pending item is cleared after every field is set and before dialog 2 is shown.
    radio.trackInfoItem = null;
    radio.showDialog(2);
  }
}
