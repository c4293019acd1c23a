package com.mivorio.dev283381.app341671;

/**
 * This implements the MetadataCallback that receives the track info
 * and shows the item info dialog with it.
 */
final class TrackInfoListener implements MetadataCallback {

    final Radio123549 radio; // Outer class reference
    final AudioItem item; // The item

    TrackInfoListener(final Radio123549 r, final AudioItem i) { // Constructor
        radio = r; // Outer class reference
        item = i; // The AudioItem object for the item
    }

    /**
     * This callback fills in the item info fields and shows the item info dialog.
     *
     * @param info The track information, or null
     */
    @Override
    public final void onMetadata(final TrackInfo info) {
        // The progress dialog and lookup end first, whether or not track info arrived.
        radio.removeDialog(3); // Remove the progress dialog
        radio.infoTask = null;
        radio.infoText = item.getTitle();
        // A null info still shows the dialog, with empty artist, year and album.
        if (info != null) {
            radio.trackArtist = info.getArtist();
            radio.trackYear = info.getYear();
            radio.trackAlbum = info.getAlbum();
        } else { // No track information
            radio.trackArtist = "";
            radio.trackYear = "";
            radio.trackAlbum = "";
        }
        radio.streamDetails = ""; // No stream metadata is available
        radio.infoSubtitle = item.getUri();
        radio.infoScrollY = 0;
        // Mark the item info dialog as shown
        radio.infoDialogShown = true;
        radio.pendingItem = null;
        // infoDialogShown is set before the dialog opens. The ResetFlag listeners clear it when
        // the dialog closes.
        radio.showDialog(2); // Show the item info dialog
    }
}
