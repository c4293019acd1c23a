package com.mivorio.dev283381.app341671;

// Referenced classes of package com.mivorio.dev283381.app341671:
//            Radio123551

final class StreamTrackInfoResultHandler
    implements MetadataCallback
{

    StreamTrackInfoResultHandler(Radio123551 radio123551, AudioItem audioitem)
    {
        radio = radio123551;
        item = audioitem;
    }

    /**
     * Every info field is set before the scroll offset is reset. A null trackinfo gives empty
     * strings, not nulls. Title and description always come from the item, and status is always
     * cleared.
     */
    public final void onMetadata(TrackInfo trackinfo)
    {
        radio.removeDialog(3);
        radio.trackInfoTask = null;
        radio.trackInfoTitle = item.getTitle();
        if(trackinfo != null)
        {
            radio.trackInfoArtist = trackinfo.getArtist();
            radio.trackInfoAlbum = trackinfo.getAlbum();
            radio.trackInfoYear = trackinfo.getYear();
        } else
        {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getUri();
        radio.trackInfoScrollY = 0;
        // showingTrackInfo is set before dialog 2 appears.
        radio.showingTrackInfo = true;
        radio.pendingItem = null;
        radio.showDialog(2);
    }

    final Radio123551 radio;
    final AudioItem item;
}
