package com.mivorio.dev283381.app341671;

/**
 * Fills the track-info fields from fetched details and shows dialog 2 in place of loading dialog
 * 3.
 */
final class ExtendedDetailsListener implements MetadataCallback {
    
    ExtendedDetailsListener(Radio123572 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadata(TrackInfo info)
    {
        // Update the track information and show the dialog box.
        radio.removeDialog(3);
        radio.infoLoadTask = null;
        
        radio.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with only the title and URI set.
        if (info != null)
        {
            radio.trackInfoArtist = info.getArtist();
            radio.trackInfoAlbum = info.getAlbum();
            radio.trackInfoYear = info.getYear();
        }
        else
        {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        // Details carry no stream statistics, so the stream text is cleared.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getUri();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoItem = null;
        radio.showDialog(2);
    }
    
    final Radio123572 radio;
    final AudioItem item;

}
