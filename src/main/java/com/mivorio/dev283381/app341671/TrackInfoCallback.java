/*
 * Receives track info for an item and fills Radio123546's fields from it, then shows dialog 2
 * after removing dialog 3.
 */
package com.mivorio.dev283381.app341671;

final class TrackInfoCallback implements MetadataCallback {
   final Radio123546 radio;
   final AudioItem item;

   TrackInfoCallback(Radio123546 radio, AudioItem item) {
      this.radio = radio;
      this.item = item;
   }

   @Override
   public final void onMetadata(TrackInfo trackInfo) {
      this.radio.removeDialog(3);
      this.radio.trackInfoTask = null;
      this.radio.trackTitle = this.item.getTitle();
      // Null info leaves artist, album and year empty rather than keeping old values.
      if(trackInfo != null) {
         this.radio.trackArtist = trackInfo.getArtist();
         this.radio.trackAlbum = trackInfo.getAlbum();
         this.radio.trackYear = trackInfo.getYear();
      } else {
         this.radio.trackArtist = "";
         this.radio.trackAlbum = "";
         this.radio.trackYear = "";
      }

      // The stream details field is always blanked, since this path has none.
      this.radio.trackShoutcast = "";
      this.radio.trackDescription = this.item.getUri();
      this.radio.scrollY = 0;
      // The flag and cleared item are set before showDialog so the dialog is built from the new
      // fields.
      this.radio.showingTrackInfo = true;
      this.radio.trackItem = null;
      this.radio.showDialog(2);
   }
}
