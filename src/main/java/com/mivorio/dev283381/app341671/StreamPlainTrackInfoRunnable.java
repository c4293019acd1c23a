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
     * Behaves like a load with no track info. The item's title and URI are filled, other
     * fields become empty strings, and dialog 2 is shown.
     */
    public final void run()
    {
        radio.removeDialog(3);
        radio.trackInfoTask = null;
        radio.pendingItem = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getUri();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

    final Radio123551 radio;
    final AudioItem item;
}
