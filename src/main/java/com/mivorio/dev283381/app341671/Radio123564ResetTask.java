/*
 * Clears the pending track-info lookup, fills the track-info fields with only the item's title and
 * URI, then swaps dialog 3 for dialog 2.
 */
package com.mivorio.dev283381.app341671;

final class Radio123564ResetTask implements Runnable
{
	final Radio123564 radio;
	final AudioItem item;
	
	Radio123564ResetTask(Radio123564 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run()
	{
		radio.removeDialog(3);
		radio.trackInfoTask = null;
		radio.trackInfoItem = null;
		radio.trackTitle = item.getTitle();
		radio.trackArtist = "";
		radio.trackAlbum = "";
		radio.trackYear = "";
		radio.trackShoutcast = "";
		radio.trackDescription = item.getUri();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
