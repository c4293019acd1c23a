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
     * Same result as a load that returned no track info. Only the item's title and URI are
     * filled, the other fields become empty strings, and then dialog 2 is shown.
     */
    public final void run()
    {
        radio.removeDialog(3);
        radio.trackInfoTask = null;
        radio.trackInfoItem = null;
        radio.trackTitle = item.getTitle();
        radio.trackArtist = "";
        radio.trackAlbum = "";
        radio.trackYear = "";
        radio.trackShoutcast = "";
        radio.trackDescription = item.getUri();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

    final Radio123550 radio;
    final AudioItem item;
}
