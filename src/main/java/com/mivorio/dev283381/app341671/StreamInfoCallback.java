/*
 * Receives stream metadata for an item and fills Radio123547's track info fields from it, then
 * shows dialog 2 after removing dialog 3. With metadata, the title gains the song name and a
 * multi-line status text is built; without it, only the item's title and URI are set.
 */
package com.mivorio.dev283381.app341671;

final class StreamInfoCallback implements MetadataListener {
   final Radio123547 radio;
   final AudioItem item;

   StreamInfoCallback(Radio123547 radio, AudioItem item) {
      this.radio = radio;
      this.item = item;
   }

   @Override
   public final void onMetadata(StreamMetadata metadata) {
      this.radio.removeDialog(3);
      this.radio.trackInfoTask = null;
      // Metadata counts as missing when it is null or is the empty instance, compared by
      // reference.
      if(metadata != null && metadata != StreamMetadata.empty()) {
         String separator = System.getProperty("line.separator");
         // A song title is placed below the item title after a blank line, as title, two
         // separators, then the song.
         if(metadata.getSongTitle().length() > 0) {
            this.radio.trackInfoTitle = this.item.getTitle() + separator + separator + metadata.getSongTitle();
         } else {
            this.radio.trackInfoTitle = this.item.getTitle();
         }

         // A non-zero status picks the online string; the status, current and unique listeners,
         // peak, maximum and bitrate then follow, one per line.
         this.radio.trackInfoShoutcast = (metadata.getStatus() != 0?this.radio
                 .getString(R.string.metadata_status_online):this.radio.getString(R.string.metadata_status_offline)) + separator + this.radio
                 .getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())}) + separator + this.radio
                 .getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(metadata.getPeakListeners())}) + separator + this.radio
                 .getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(metadata.getMaxListeners())}) + separator + this.radio
                 .getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(metadata.getBitrate())});
      } else {
         this.radio.trackInfoTitle = this.item.getTitle();
         this.radio.trackInfoShoutcast = "";
      }

      // Artist, album and year are always blanked, since stream metadata does not fill them here.
      this.radio.trackInfoArtist = "";
      this.radio.trackInfoAlbum = "";
      this.radio.trackInfoYear = "";
      this.radio.trackInfoUrl = this.item.getUri();
      this.radio.trackInfoScrollY = 0;
      // The flag and cleared item are set before showDialog so the dialog is built from the new
      // fields.
      this.radio.showingTrackInfo = true;
      this.radio.trackItem = null;
      this.radio.showDialog(2);
   }
}
