/*
 * Turns stream metadata for one item into the radio's track-info fields and shows dialog 2. It
 * first removes dialog 3 and clears the task. It then builds the title from the item title and an
 * optional song title, and the status text from listener counts and bitrate. Finally it clears the
 * pending item.
 */
package com.mivorio.dev283381.app341671;

// Referenced classes of package com.mivorio.dev283381.app341671:
//            Radio123551

final class StreamInfoResultHandler
    implements MetadataListener
{

    /**
     * The item supplies the title and the description URI shown in the dialog.
     */
    StreamInfoResultHandler(Radio123551 radio, AudioItem audioitem)
    {
        this.radio = radio;
        item = audioitem;
    }

    /**
     * Artist, album and year are always empty here. Stream details go into the title and status
     * text instead.
     */
    public final void onMetadata(StreamMetadata streammetadata)
    {
        radio.removeDialog(3);
        radio.trackInfoTask = null;
        // StreamMetadata.empty() is compared by reference, so only that exact instance or null
        // takes this branch. It gives the item title with an empty status text.
        if(streammetadata == null || streammetadata == StreamMetadata.empty())
        {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        } else
        {
            String s2 = System.getProperty("line.separator");
            // A non-empty song title follows the item title after a blank line, e.g. "Jazz" and
            // "Song" give "Jazz", "", "Song".
            if(streammetadata.getSongTitle().length() > 0)
            {
                // Two separators put a blank line between the item title and the song title.
                StringBuilder stringbuilder = (new StringBuilder()).append(item.getTitle()).append(s2).append(s2);
                String s7 = streammetadata.getSongTitle();
                radio.trackInfoTitle = stringbuilder.append(s7).toString();
            } else
            {
                radio.trackInfoTitle = item.getTitle();
            }
            String as[] = new String[5];
            String s4;
            // Any non-zero status counts as online, and zero counts as offline.
            if(streammetadata.getStatus() != 0)
                s4 = radio.getString(R.string.metadata_status_online);
            else
                s4 = radio.getString(R.string.metadata_status_offline);
            as[0] = s4;
            as[1] = s2;
            as[2] = radio.getString(R.string.metadata_current_listeners, new Object[] {
                Integer.valueOf(streammetadata.getCurrentListeners()), Integer.valueOf(streammetadata.getUniqueListeners())
            });
            as[3] = s2;
            as[4] = radio.getString(R.string.metadata_peak_listeners, new Object[] {
                Integer.valueOf(streammetadata.getPeakListeners())
            });
            // Status text lines, in order: online or offline, current and unique listeners, peak,
            // max and bitrate. They are joined by the line separator, with none after the last.
            // Worked example: status 1 with 5 current, 3 unique, peak 9, max 100 and bitrate 128
            // gives five lines, filled with those numbers.
            StringBuilder stringbuilder1 = (new StringBuilder()).append(as[0]).append(as[1]).append(as[2]).append(as[3]).append(as[4]).append(s2);
            Object aobj[] = new Object[1];
            aobj[0] = Integer.valueOf(streammetadata.getMaxListeners());
            StringBuilder stringbuilder2 = stringbuilder1.append(radio.getString(R.string.metadata_max_listeners, aobj)).append(s2);
            Object aobj1[] = new Object[1];
            aobj1[0] = Integer.valueOf(streammetadata.getBitrate());
            String s5 = radio.getString(R.string.metadata_bitrate, aobj1);
            radio.trackInfoShoutcast = stringbuilder2.append(s5).toString();
        }
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getUri();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        // Cleared just before the dialog appears, marking this request as handled.
        radio.pendingItem = null;
        radio.showDialog(2);
    }

    final Radio123551 radio;
    final AudioItem item;
}
