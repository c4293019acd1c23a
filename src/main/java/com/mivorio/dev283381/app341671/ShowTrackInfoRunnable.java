package com.mivorio.dev283381.app341671;

/**
 * Opens dialog 2 with only the title and URL. Fields left over from an earlier lookup are cleared
 * so they do not show.
 */
final class ShowTrackInfoRunnable implements Runnable {
   final Radio123546 radio;
   final AudioItem item;

   ShowTrackInfoRunnable(Radio123546 radio, AudioItem item) {
      this.radio = radio;
      this.item = item;
   }

   @Override
   public final void run() {
      this.radio.removeDialog(3);
      Radio123546.access$4200(this.radio);
      Radio123546.access$5000(this.radio);
      this.radio.trackInfoTitle = this.item.getTitle();
      this.radio.trackInfoArtist = "";
      this.radio.trackInfoAlbum = "";
      this.radio.trackInfoYear = "";
      this.radio.trackInfoShoutcast = "";
      this.radio.trackInfoUrl = this.item.getUrl();
      Radio123546.access$4600(this.radio);
      this.radio.showingTrackInfo = true;
      this.radio.showDialog(2);
   }
}
