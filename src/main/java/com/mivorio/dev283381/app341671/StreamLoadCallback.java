/*
 * Receives stream metadata for item, clears the pending task and dialog 3, fills the radio's track
 * info fields and opens dialog 2. Usable metadata puts the song title under the item title and
 * builds a status block from online state, listener counts, peak, maximum and bitrate, each line
 * taken from a string resource. Missing or empty metadata leaves only the item title and a blank
 * status block. Artist, album and year are always blank here, the description is the item's URI,
 * and the scroll offset restarts at 0.
 */
package com.mivorio.dev283381.app341671;

final class StreamLoadCallback implements MetadataListener {
    
    StreamLoadCallback(Radio123573 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadata(final StreamMetadata metadata)
    {
        // Update the track information and show the dialog box.
        radio.removeDialog(3);
        radio.pendingItemTask = null;
        // The check is by reference, so only the StreamMetadata.empty() instance itself counts as
        // no data.
        if ((metadata != null) && (metadata != StreamMetadata.empty()))
        {
            final String newLI = System.getProperty("line.separator");
            final String songTitle = metadata.getSongTitle();
            if (songTitle.length() > 0)
            {
                // Example: item title A and song title B become A, an empty line, then B.
                radio.trackInfoTitle = item.getTitle() + newLI + newLI + songTitle;
            }
            else
            {
                radio.trackInfoTitle = item.getTitle();
            }
            
            // Any non-zero status reads as online. The lines are joined with the system line
            // separator.
            radio.trackInfoShoutcast = (metadata.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)) +  newLI + 
                                        radio.getString(R.string.metadata_current_listeners, new Object[] {new Integer(metadata.getCurrentListeners()), new Integer(metadata.getUniqueListeners())}) + newLI + 
                                        radio.getString(R.string.metadata_peak_listeners, new Object[] {new Integer(metadata.getPeakListeners())}) + newLI + 
                                        radio.getString(R.string.metadata_max_listeners, new Object[] {new Integer(metadata.getMaxListeners())}) + newLI +
                                        radio.getString(R.string.metadata_bitrate, new Object[] {new Integer(metadata.getBitrate())});
        }
        else
        {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = ""; 
        }
            
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";  
        radio.trackInfoDescription = item.getUri();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.pendingTrackItem = null;
        radio.showDialog(2);
    }
    
    final Radio123573 radio;
    final AudioItem item;
}
