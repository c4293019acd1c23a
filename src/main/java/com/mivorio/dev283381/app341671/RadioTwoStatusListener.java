/*
 * Builds the Radio123562 track-info dialog text from stream status metadata for one AudioItem. The
 * song title, when present, goes under the item title, and a status block lists the online state,
 * listeners, peak, maximum and bitrate. Artist, album and year are blanked, the pending lookup is
 * cleared and dialog 2 is shown.
 */
package com.mivorio.dev283381.app341671;

final class RadioTwoStatusListener
    implements MetadataListener
{

    RadioTwoStatusListener(Radio123562 activity, AudioItem audioitem)
    {
        radio = activity;
        item = audioitem;
    }

    @Override
    public final void onMetadata(StreamMetadata streaminfo)
    {
        radio.removeDialog(3);
        radio.trackInfoTask = null;
        // The check against StreamMetadata.empty() is by reference; either null or that object
        // yields only the item title and no status text.
        if(streaminfo == null || streaminfo == StreamMetadata.empty())
        {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        } else
        {
            // Line breaks use the platform separator; for example, item "News" with song "Intro"
            // becomes "News", an empty line, "Intro".
            String s = System.getProperty("line.separator");
            // An empty song title leaves the title unchanged.
            if(streaminfo.getSongTitle().length() > 0)
                radio.trackInfoTitle = (new StringBuilder(String.valueOf(item.getTitle()))).append(s).append(s).append(streaminfo.getSongTitle()).toString();
            else
                radio.trackInfoTitle = item.getTitle();
            // A status of 0 is offline, and any other value is online. Current and unique
            // listeners share one line, followed by peak, max and bitrate lines.
            radio.trackInfoShoutcast = (new StringBuilder(String.valueOf(streaminfo.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)))).append(s).append(radio.getString(R.string.metadata_current_listeners, new Object[] {
Integer.valueOf(streaminfo.getCurrentListeners()), Integer.valueOf(streaminfo.getUniqueListeners())
            })).append(s).append(radio.getString(R.string.metadata_peak_listeners, new Object[] {
                Integer.valueOf(streaminfo.getPeakListeners())
            })).append(s).append(radio.getString(R.string.metadata_max_listeners, new Object[] {
Integer.valueOf(streaminfo.getMaxListeners())
            })).append(s).append(radio.getString(R.string.metadata_bitrate, new Object[] {
                Integer.valueOf(streaminfo.getBitrate())
            })).toString();
        }
        // No artist, album or year come from stream metadata here, so they are cleared to keep
        // earlier values out of the dialog.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getUri();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.gettingTrackInfo = null;
        radio.showDialog(2);
    }

    final Radio123562 radio;
    final AudioItem item;
}
