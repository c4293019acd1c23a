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
     * Every info field is assigned before applyTrackInfo runs. A null trackinfo leaves title,
     * artist and album as empty strings, never null. Description and name always come from the
     * item, and status is always cleared.
     */
    public final void onTrackInfoLoaded(TrackInfo trackinfo)
    {
        radio.removeDialog(3);
        Radio123550.clearTrackInfoTask(radio);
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
        Radio123550.applyTrackInfo(radio);
        // trackInfoShown is set before dialog 2 is shown.
        radio.trackInfoShown = true;
        Radio123550.finishTrackInfoLoad(radio);
        radio.showDialog(2);
    }

    final Radio123550 radio;
    final AudioItem item;
}
