package com.mivorio.dev283381.app341671;

/**
 * Shows dialog 2 with only the title and extra info, without any lookup.
 */
final class RadioTwoResetRunnable
    implements Runnable
{

    RadioTwoResetRunnable(Radio123562 activity, AudioItem audioitem)
    {
        radio = activity;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        Radio123562.clearTrackInfo(radio);
        // Here the lookup task is stopped before the fields are refilled.
        Radio123562.stopTrackInfoTask(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoExtra = item.getExtraInfo();
        Radio123562.prepareTrackInfo(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

    final Radio123562 radio;
    final AudioItem item;
}
