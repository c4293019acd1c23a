/*
 * Shows the track-info dialog for one Radio123562 item with only its title and URI, after removing
 * dialog 3 and dropping the pending lookup task.
 */
package com.mivorio.dev283381.app341671;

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
        radio.trackInfoTask = null;
        // Here the pending item is cleared before the fields are refilled.
        radio.gettingTrackInfo = null;
        // Every detail field is overwritten, so nothing from an earlier item carries into the
        // dialog.
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getUri();
        // The scroll offset restarts at the top.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

    final Radio123562 radio;
    final AudioItem item;
}
