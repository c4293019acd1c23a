/*
 * Turns the stream metadata for an item into the Radio123554 track info fields and opens dialog 2.
 * With metadata, the song title is appended to the item title and a status and listener summary is
 * built; without it, only the item title is used. In both cases dialog 3 is removed, the task and
 * pending item are cleared, and the URI becomes the description.
 */
package com.mivorio.dev283381.app341671;

final class StreamMetadataListener implements MetadataListener {
    final Radio123554 activity;
    final AudioItem item;

    StreamMetadataListener(Radio123554 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onMetadata(StreamMetadata metadata) {
        activity.removeDialog(3);
        activity.trackInfoTask = null;
        // The check against StreamMetadata.empty() compares references, so only that shared
        // instance counts as empty.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String separator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                // Two separators leave a blank line: a title of Station and a song of Song give
                // Station, an empty line, then Song.
                activity.trackInfoTitle = item.getTitle() + separator + separator
                        + metadata.getSongTitle();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }
            StringBuilder info = new StringBuilder();
            // Any nonzero status counts as online.
            if (metadata.getStatus() != 0) {
                info.append(activity.getString(R.string.metadata_status_online));
            } else {
                info.append(activity.getString(R.string.metadata_status_offline));
            }
            // The lines are joined with the platform line separator, and the first one carries
            // both the current and the unique listener counts.
            info.append(separator).append(
                    activity.getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())));
            info.append(separator);
            info.append(activity.getString(R.string.metadata_peak_listeners,
                    Integer.valueOf(metadata.getPeakListeners())));
            info.append(separator);
            info.append(activity.getString(R.string.metadata_max_listeners,
                    Integer.valueOf(metadata.getMaxListeners())));
            info.append(separator);
            info.append(activity.getString(R.string.metadata_bitrate,
                    Integer.valueOf(metadata.getBitrate())));
            activity.trackInfoShoutcast = info.toString();
        } else {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getUri();
        // The scroll position is reset to 0 so the dialog text starts at the top.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.pendingTrackItem = null;
        activity.showDialog(2);
    }
}
