/*
 * Removes dialog 3, clears the pending task and item, fills the owner's track fields with only the
 * item's title and URI, resets the scroll to the top and shows dialog 2.
 */
package com.mivorio.dev283381.app341671;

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
      this.radio.trackInfoTask = null;
      this.radio.trackItem = null;
      this.radio.trackTitle = this.item.getTitle();
      // Artist, album, year and stream details are blanked so nothing from an earlier track
      // remains.
      this.radio.trackArtist = "";
      this.radio.trackAlbum = "";
      this.radio.trackYear = "";
      this.radio.trackShoutcast = "";
      this.radio.trackDescription = this.item.getUri();
      this.radio.scrollY = 0;
      this.radio.showingTrackInfo = true;
      this.radio.showDialog(2);
   }
}
