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
		radio.removeAudioItemInfo();
		// Saving happens here before the fields are reset, unlike the callbacks, which save after
		// filling them.
		radio.saveTrackInfo();
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDetail = item.getDetail();
		radio.refreshTrackInfo();
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
