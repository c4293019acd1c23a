package com.mivorio.dev283381.app341671;

/**
 * Shows the track info dialog with only the item's title and details. All metadata fields are
 * blank.
 */
final class TrackInfoUpdateRunnableAlt 
implements Runnable
{

	TrackInfoUpdateRunnableAlt(Radio123557 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}
	final Radio123557 radio;
	final AudioItem item;

	@Override
	public void run()
	{
		radio.removeDialog(3);
		Radio123557.access$4200(radio);
		Radio123557.access$5000(radio);
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDetails = item.getDetails();
		Radio123557.access$4600(radio);
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
