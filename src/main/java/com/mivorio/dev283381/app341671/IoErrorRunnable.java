/*
 * Fills Radio123558's track info with the item's title and URI and blanks the other fields. It
 * clears the task and pending item through static helpers, resets the scroll and puts dialog 2 in
 * place of dialog 3.
 */
package com.mivorio.dev283381.app341671;

/** When Radio123558 cannot open an asset, its track info shows the item's title alone. */
final class IoErrorRunnable implements Runnable {
   final Radio123558 radio;
   final AudioItem item;

   IoErrorRunnable(Radio123558 radio, AudioItem item) {
      this.radio = radio;
      this.item = item;
   }

   @Override
   public final void run() {
      this.radio.removeDialog(3);
      // The task and pending item are cleared before the fields are refilled.
      Radio123558.clearTrackInfoTask(this.radio);
      Radio123558.clearPendingTrackItem(this.radio);
      this.radio.trackInfoTitle = this.item.getTitle();
      this.radio.trackInfoArtist = "";
      this.radio.trackInfoAlbum = "";
      this.radio.trackInfoYear = "";
      this.radio.trackInfoShoutcast = "";
      this.radio.trackInfoDescription = this.item.getUri();
      Radio123558.resetTrackInfoScroll(this.radio);
      this.radio.showingTrackInfo = true;
      this.radio.showDialog(2);
   }
}
