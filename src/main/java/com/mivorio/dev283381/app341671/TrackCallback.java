/*
 * Receives the tag lookup's result for a file track and writes it into the activity's info fields,
 * after removing dialog 3 and clearing the running task. The item passed in supplies title and
 * URI, and every field is written before showDialog(2), the last call.
 */
package com.mivorio.dev283381.app341671;

/**
 * Fills the track fields from a tag lookup, then shows dialog 2.
 */
final class TrackCallback implements MetadataCallback {
    final Radio123554 activity;
    final AudioItem item;

    TrackCallback(Radio123554 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onMetadata(TrackInfo info) {
        activity.removeDialog(3);
        activity.trackInfoTask = null;

        // Title and URL always come from the item, whatever the lookup returns.
        activity.trackInfoTitle = item.getTitle();
        // With no info, artist, album and year become empty strings so earlier values don't
        // remain; the stream text is always blanked.
        if (info != null) {
            activity.trackInfoArtist = info.getArtist();
            activity.trackInfoAlbum = info.getAlbum();
            activity.trackInfoYear = info.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getUri();
        // The scroll offset is reset to 0 and pendingTrackItem cleared, since this lookup has
        // finished.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.pendingTrackItem = null;
        activity.showDialog(2);
    }
}
