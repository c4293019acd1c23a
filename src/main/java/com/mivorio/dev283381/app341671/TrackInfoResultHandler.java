package com.mivorio.dev283381.app341671;

// Referenced classes of package com.mivorio.dev283381.app341671:
//            Radio123550

final class TrackInfoResultHandler
    implements MetadataCallback
{

    TrackInfoResultHandler(Radio123550 radio, AudioItem audioitem)
    {
        this.radio = radio;
        item = audioitem;
    }

    /**
     * Every info field is assigned before the scroll offset is reset. A null trackinfo leaves
     * artist, album and year as empty strings, never null. Title and description always come from
     * the item, and status is always cleared.
     */
    public final void onMetadata(TrackInfo trackinfo)
    {
        radio.removeDialog(3);
        radio.trackInfoTask = null;
        radio.trackTitle = item.getTitle();
        if(trackinfo != null)
        {
            radio.trackArtist = trackinfo.getArtist();
            radio.trackAlbum = trackinfo.getAlbum();
            radio.trackYear = trackinfo.getYear();
        } else
        {
            radio.trackArtist = "";
            radio.trackAlbum = "";
            radio.trackYear = "";
        }
        radio.trackShoutcast = "";
        radio.trackDescription = item.getUri();
        radio.trackInfoScrollY = 0;
        // showingTrackInfo is set before dialog 2 is shown.
        radio.showingTrackInfo = true;
        radio.trackInfoItem = null;
        radio.showDialog(2);
    }

    final Radio123550 radio;
    final AudioItem item;
}
