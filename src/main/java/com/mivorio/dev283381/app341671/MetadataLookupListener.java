package com.mivorio.dev283381.app341671;

/**
 * This implements the MetadataListener that receives the stream metadata
 * for the item info dialog.
 */
final class MetadataLookupListener implements MetadataListener {

    final Radio123549 radio; // Outer class reference
    final AudioItem item; // The item

    MetadataLookupListener(final Radio123549 r, final AudioItem i) { // Constructor
        radio = r; // Outer class reference
        item = i; // The AudioItem used for the lookup
    }

    /**
     * This callback fills in the item info fields and shows the item info dialog.
     *
     * @param sm The StreamMetadata object, or null
     */
    @Override
    public final void onMetadata(final StreamMetadata sm) {
        // The progress dialog and lookup state are ended first, so they end even when no metadata
        // arrived.
        radio.removeDialog(3); // Remove the progress dialog
        radio.infoTask = null;
        // Set up the title text
        if (sm != null && sm != StreamMetadata.empty()) {
            // Append the stream title to the item title
            final String sep = System.getProperty("line.separator");
            // Example: title "Title A" with stream title "Song B" gives "Title A", a blank line,
            // then "Song B".
            if (sm.getSongTitle().length() > 0) {
                radio.infoText = item.getTitle() + sep + sep + sm.getSongTitle();
            } else {
                radio.infoText = item.getTitle();
            }
            // Set up the stream metadata details description text
            StringBuilder details = new StringBuilder();
            final String status;
            // Any nonzero status counts as online.
            if (sm.getStatus() != 0) {
                status = radio.getString(R.string.metadata_status_online);
            } else {
                status = radio.getString(R.string.metadata_status_offline);
            }
            // Five lines joined by the platform line separator, with no separator after the last
            // one.
            details.append(status).
                    append(sep).
                    append(radio.getString(R.string.metadata_current_listeners,
                    sm.getCurrentListeners(), sm.getUniqueListeners())).
                    append(sep).
                    append(radio.getString(R.string.metadata_peak_listeners,
                    sm.getPeakListeners())).
                    append(sep).
                    append(radio.getString(R.string.metadata_max_listeners,
                    sm.getMaxListeners())).
                    append(sep).
                    append(radio.getString(R.string.metadata_bitrate,
                    sm.getBitrate()));
            radio.streamDetails = details.toString();
        } else {
            // No stream metadata is available
            radio.infoText = item.getTitle();
            // Cleared so details from an earlier lookup do not remain.
            radio.streamDetails = "";
        }
        // Clear the track info fields
        radio.trackArtist = "";
        // This path carries stream metadata only, so the track fields are emptied.
        radio.trackYear = "";
        radio.trackAlbum = "";
        radio.infoSubtitle = item.getUri();
        radio.infoScrollY = 0;
        // Mark the item info dialog as shown
        radio.infoDialogShown = true;
        radio.pendingItem = null;
        // infoDialogShown is set before the dialog opens. The ResetFlag listeners clear it on
        // cancel or on a button click.
        radio.showDialog(2); // Show the item info dialog
    }
}
