/*
 * Takes stream metadata for one AudioItem, closes dialog 3, fills the Radio123563 track-info
 * fields and then opens dialog 2 to show them. When the metadata is null or the empty() instance,
 * only the item's title is used and the stream text is blank. Otherwise the song title is appended
 * and a five-line summary is built from string resources. Artist, album and year are always
 * blanked, and the description is the item's URI.
 */
package com.mivorio.dev283381.app341671;

/**
 * A class to handle the meta data callback.
 */
final class SecondMetadataCallback implements MetadataListener {

    /***************************** Member Variables *****************************/

    final Radio123563 radio;
    final AudioItem item;
    
    /**************************** Package Methods *****************************/
    
    SecondMetadataCallback (Radio123563 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }
    
    @Override
    public final void onMetadata(StreamMetadata streamInfo) {

        // The progress dialog and the task reference are dropped first, whatever the metadata
        // holds.
        radio.removeDialog(3);
        radio.trackInfoTask = null;
        
        // --- Populate the data ---
        if (streamInfo == null || streamInfo == StreamMetadata.empty()) {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        } else {
            // The platform line separator goes in twice, so the title becomes the item title, a
            // blank line, then the song title. A station "Jazz" playing "Blue" gives "Jazz", an
            // empty line, "Blue".
            String separator = System.getProperty("line.separator");
            if (streamInfo.getSongTitle().length() > 0) {
                radio.trackInfoTitle = item.getTitle() + separator + separator + streamInfo.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }
            
            int status = streamInfo.getStatus();
            String statusStr;
            // Any nonzero status counts as online; only 0 gives offline.
            if (status != 0) {
                statusStr = radio.getString(R.string.metadata_status_online);
            } else {
                statusStr = radio.getString(R.string.metadata_status_offline);
            }
            
            int current = streamInfo.getCurrentListeners();
            int unique = streamInfo.getUniqueListeners();
            // One resource takes both counts, current first and then unique.
            String currentStr = radio.getString(R.string.metadata_current_listeners, current, unique);
            
            int peak = streamInfo.getPeakListeners();
            String peakStr = radio.getString(R.string.metadata_peak_listeners, peak);
            
            int max = streamInfo.getMaxListeners();
            String maxStr = radio.getString(R.string.metadata_max_listeners, max);

            int bitrate = streamInfo.getBitrate();
            String bitrateStr = radio.getString(R.string.metadata_bitrate, bitrate);
            
            // The lines are joined in the order status, current, peak, max, bitrate, with no
            // separator after the last.
            radio.trackInfoShoutcast = statusStr + separator + currentStr + separator + peakStr + separator + maxStr + separator + bitrateStr;
        }

        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        
        // --- Set the description ---
        radio.trackInfoDescription = item.getUri();
        
        // The scroll position goes back to 0 for the new content before the dialog is shown.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        
        radio.gettingTrackInfo = null;
        radio.showDialog(2);
    }
}
