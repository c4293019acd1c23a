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
     * Every info field is set before applyTrackInfo. A null trackinfo gives empty strings, not
     * nulls. Description and name always come from the item, and status is always cleared.
     */
    public final void onTrackInfoLoaded(TrackInfo trackinfo)
    {
        radio.removeDialog(3);
        Radio123551.clearTrackInfoTask(radio);
        radio.infoDescription = item.getDescription();
        if(trackinfo != null)
        {
            radio.infoTitle = trackinfo.getTitle();
            radio.infoArtist = trackinfo.getArtist();
            radio.infoAlbum = trackinfo.getAlbum();
        } else
        {
            radio.infoTitle = "";
            radio.infoArtist = "";
            radio.infoAlbum = "";
        }
        radio.infoStatus = "";
        radio.infoName = item.getName();
        Radio123551.applyTrackInfo(radio);
        // trackInfoShown is set before dialog 2 appears.
        radio.trackInfoShown = true;
        Radio123551.finishTrackInfoLoad(radio);
        radio.showDialog(2);
    }

    final Radio123551 radio;
    final AudioItem item;
}
