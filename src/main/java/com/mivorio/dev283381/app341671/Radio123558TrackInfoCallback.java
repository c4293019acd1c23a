/*
 * Called with a file's tags, which may be null. Title and URI always come from the item, artist,
 * album and year come from trackInfo, and trackInfoShoutcast is always empty. The task, the scroll
 * position and the pending item are reset through Radio123558's static helpers before dialog 2
 * opens.
 */
package com.mivorio.dev283381.app341671;

/**
 * Handles a file's or asset's tags for Radio123558: closes dialog 3, fills the info fields (blank
 * without tags) and opens dialog 2.
 */
final class Radio123558TrackInfoCallback implements MetadataCallback {
   final Radio123558 radio;
   final AudioItem item;

   Radio123558TrackInfoCallback(Radio123558 radio, AudioItem item) {
      this.radio = radio;
      this.item = item;
   }

   @Override
   public final void onMetadata(TrackInfo trackInfo) {
      this.radio.removeDialog(3);
      Radio123558.clearTrackInfoTask(this.radio);
      this.radio.trackInfoTitle = this.item.getTitle();
      // Each of these three fields checks trackInfo for null on its own.
      this.radio.trackInfoArtist = trackInfo != null ? trackInfo.getArtist() : "";
      this.radio.trackInfoAlbum = trackInfo != null ? trackInfo.getAlbum() : "";
      this.radio.trackInfoYear = trackInfo != null ? trackInfo.getYear() : "";
      this.radio.trackInfoShoutcast = "";
      this.radio.trackInfoDescription = this.item.getUri();
      Radio123558.resetTrackInfoScroll(this.radio);
      this.radio.showingTrackInfo = true;
      Radio123558.clearPendingTrackItem(this.radio);
      this.radio.showDialog(2);
   }
}
