/*
 * Takes the detail lookup result for one AudioItem in Radio123562 and fills the activity's
 * track-info fields from it and from the item itself, then removes dialog 3 and shows dialog 2.
 */
package com.mivorio.dev283381.app341671;

final class RadioTwoInfoListener
    implements MetadataCallback
{

    RadioTwoInfoListener(Radio123562 activity, AudioItem audioitem)
    {
        radio = activity;
        item = audioitem;
    }

    @Override
    public final void onMetadata(TrackInfo extendedinfo)
    {
        radio.removeDialog(3);
        radio.trackInfoTask = null;
        radio.trackInfoTitle = item.getTitle();
        // When the result is null, artist, album and year are set to empty strings, so the dialog
        // still opens but shows nothing stale from a previous item.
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
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getUri();
        // The scroll offset restarts at 0 for every new item.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        // The pending item is dropped just before the dialog is shown.
        radio.gettingTrackInfo = null;
        radio.showDialog(2);
    }

    final Radio123562 radio;
    final AudioItem item;
}
