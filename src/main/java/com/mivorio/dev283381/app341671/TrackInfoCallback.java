package com.mivorio.dev283381.app341671;

/**
 * Handles fetched track metadata. It closes dialog 3, fills the info fields and opens dialog 2.
 */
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
      Radio123546.access$4200(this.radio);
      this.radio.trackInfoTitle = this.item.getTitle();
      // Null metadata leaves artist, album and year empty, so the dialog still opens with the
      // title and URL.
      if(trackInfo != null) {
         this.radio.trackInfoArtist = trackInfo.getArtist();
         this.radio.trackInfoAlbum = trackInfo.getAlbum();
         this.radio.trackInfoYear = trackInfo.getYear();
      } else {
         this.radio.trackInfoArtist = "";
         this.radio.trackInfoAlbum = "";
         this.radio.trackInfoYear = "";
      }

      this.radio.trackInfoShoutcast = "";
      this.radio.trackInfoUrl = this.item.getUrl();
      Radio123546.access$4600(this.radio);
      // Set before the dialog is shown; the dialog listeners clear it again.
      this.radio.showingTrackInfo = true;
      Radio123546.access$5000(this.radio);
      this.radio.showDialog(2);
   }
}
