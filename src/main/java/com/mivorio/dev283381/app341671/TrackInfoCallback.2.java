package com.mivorio.dev283381.app341671;

/**
 * Fills the track fields from a tag lookup, then shows dialog 2.
 */
final class TrackInfoCallback implements MetadataCallback {
    final Radio123554 activity;
    final AudioItem item;

    TrackInfoCallback(Radio123554 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo info) {
        activity.removeDialog(3);
        Radio123554.dismissProgress(activity);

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
        activity.trackInfoUrl = item.getUrl();
        Radio123554.commitTrackInfo(activity);
        activity.showingTrackInfo = true;
        Radio123554.updateTrackInfoPanel(activity);
        activity.showDialog(2);
    }
}
