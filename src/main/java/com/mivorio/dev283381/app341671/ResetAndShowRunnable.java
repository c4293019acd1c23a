package com.mivorio.dev283381.app341671;

/**
 * Shows dialog 2 with only the title and extra info, without any lookup.
 */
final class ResetAndShowRunnable
    implements Runnable
{

    ResetAndShowRunnable(Radio123561 activity, AudioItem audioitem)
    {
        radio = activity;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        Radio123561.clearTrackInfo(radio);
        // Here the lookup task is stopped before the fields are refilled.
        Radio123561.stopTrackInfoTask(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoExtra = item.getExtraInfo();
        Radio123561.prepareTrackInfo(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

    final Radio123561 radio;
    final AudioItem item;
}
