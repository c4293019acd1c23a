/*
 * Opens the Radio123561 track-info dialog for one item with only its title and URI, after removing
 * dialog 3 and clearing the pending task and item.
 */
package com.mivorio.dev283381.app341671;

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
        radio.trackInfoTask = null;
        radio.gettingTrackInfo = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getUri();
        // The scroll offset starts at 0, so the new text shows from its beginning.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

    final Radio123561 radio;
    final AudioItem item;
}
