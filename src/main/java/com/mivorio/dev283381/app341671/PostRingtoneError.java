/*
 * Fills the Radio123553 track info fields from the item alone, using its title and URI with the
 * other fields blank. It removes dialog 3, clears the task and item, and opens dialog 2 with
 * showingTrackInfo set.
 */
package com.mivorio.dev283381.app341671;

final class PostRingtoneError implements Runnable {
    final Radio123553 activity;
    final AudioItem item;

    PostRingtoneError(Radio123553 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void run() {
        activity.removeDialog(3);
        activity.trackInfoTask = null;

        activity.trackInfoItem = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getUri();
        // The scroll position is reset so ScrollRunnable2 puts the text back at the top.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
