package com.mivorio.dev283381.app341671;

/**
 * Fills the track-info fields from extended details and shows dialog 2.
 */
final class RadioInfoListener
    implements DetailsListener
{

    RadioInfoListener(Radio123561 activity, AudioItem audioitem)
    {
        radio = activity;
        item = audioitem;
    }

    @Override
    public final void onDetails(ExtendedInfo extendedinfo)
    {
        radio.removeDialog(3);
        Radio123561.clearTrackInfo(radio);
        radio.trackInfoTitle = item.getTitle();
        // Null details leave artist, album and year blank and never fail.
        if(extendedinfo != null)
        {
            radio.trackInfoArtist = extendedinfo.getArtist();
            radio.trackInfoAlbum = extendedinfo.getAlbum();
            radio.trackInfoYear = extendedinfo.getYear();
        } else
        {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        // The Shoutcast block is always blank on this path.
        radio.trackInfoShoutcast = "";
        radio.trackInfoExtra = item.getExtraInfo();
        Radio123561.prepareTrackInfo(radio);
        radio.showingTrackInfo = true;
        Radio123561.stopTrackInfoTask(radio);
        radio.showDialog(2);
    }

    final Radio123561 radio;
    final AudioItem item;
}
