package com.mivorio.dev283381.app341671;

// Referenced classes of package com.mivorio.dev283381.app341671:
//            Radio123551

final class StreamPlainTrackInfoRunnable
    implements Runnable
{

    StreamPlainTrackInfoRunnable(Radio123551 radio123551, AudioItem audioitem)
    {
        radio = radio123551;
        item = audioitem;
    }

    /**
     * Behaves like a load with no track info. The item's description and name are filled, other
     * fields become empty strings, and dialog 2 is shown.
     */
    public final void run()
    {
        radio.removeDialog(3);
        Radio123551.clearTrackInfoTask(radio);
        Radio123551.finishTrackInfoLoad(radio);
        radio.infoDescription = item.getDescription();
        radio.infoTitle = "";
        radio.infoArtist = "";
        radio.infoAlbum = "";
        radio.infoStatus = "";
        radio.infoName = item.getName();
        Radio123551.applyTrackInfo(radio);
        radio.trackInfoShown = true;
        radio.showDialog(2);
    }

    final Radio123551 radio;
    final AudioItem item;
}
