package com.mivorio.dev283381.app341671;

/**
 * This implements the runnable used to show the item info dialog
 * without stream or track details.
 */
final class ShowInfoRunnable implements Runnable {

    final Radio123549 radio; // Outer class reference
    final AudioItem item; // The item

    ShowInfoRunnable(final Radio123549 r, final AudioItem i) {
        radio = r; // Outer class reference
        item = i; // The AudioItem used for the lookup
    }

    @Override
    public final void run() {
        // Shows the info dialog with only the item's title and subtitle. All stream and track
        // fields are emptied, so nothing from an earlier lookup remains.
        radio.removeDialog(3); // Remove the progress dialog
        radio.infoTask = null;
        radio.pendingItem = null;
        radio.infoText = item.getTitle();
        radio.trackArtist = "";
        radio.trackYear = "";
        radio.trackAlbum = "";
        radio.streamDetails = ""; // No stream metadata is available
        radio.infoSubtitle = item.getUri();
        radio.infoScrollY = 0;
        radio.infoDialogShown = true;
        radio.showDialog(2); // Show the item info dialog
    }
}
