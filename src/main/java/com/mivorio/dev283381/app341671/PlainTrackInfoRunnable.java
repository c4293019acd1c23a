package com.mivorio.dev283381.app341671;

// Referenced classes of package com.mivorio.dev283381.app341671:
//            Radio123550

final class PlainTrackInfoRunnable
    implements Runnable
{

    PlainTrackInfoRunnable(Radio123550 radio, AudioItem audioitem)
    {
        this.radio = radio;
        item = audioitem;
    }

    /**
     * Same result as a load that returned no track info. Only the item's description and name are
     * filled, the other fields become empty strings, and then dialog 2 is shown.
     */
    public final void run()
    {
        radio.removeDialog(3);
        Radio123550.clearTrackInfoTask(radio);
        Radio123550.finishTrackInfoLoad(radio);
        radio.infoDescription = item.getDescription();
        radio.infoTitle = "";
        radio.infoArtist = "";
        radio.infoAlbum = "";
        radio.infoStatus = "";
        radio.infoName = item.getName();
        Radio123550.applyTrackInfo(radio);
        radio.trackInfoShown = true;
        radio.showDialog(2);
    }

    final Radio123550 radio;
    final AudioItem item;
}
