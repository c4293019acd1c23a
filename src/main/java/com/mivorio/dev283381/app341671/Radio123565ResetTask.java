package com.mivorio.dev283381.app341671;

final class Radio123565ResetTask implements Runnable
{
	final Radio123565 radio;
	final AudioItem item;
	
	Radio123565ResetTask(Radio123565 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run()
	{
		radio.removeDialog(3);
		radio.infoTask = null;
		// The item is cleared here before the fields are reset, unlike the callbacks, which clear
		// it after filling them.
		radio.trackInfoItem = null;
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
}
