/*
 * Receives stream metadata for a station item and fills the activity's track-info fields, then
 * shows dialog 2 after removing dialog 3 and clearing the task. Usable metadata adds the stream's
 * song title to the title and builds a multi-line stats text from status, listener counts and
 * bitrate. Null or empty metadata leaves only the item title and an empty stats text. Artist,
 * album and year are blanked in both cases.
 */
package com.mivorio.dev283381.app341671;

final class StreamStatsCallback 
implements MetadataListener
{

	StreamStatsCallback(Radio123557 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}
	
	final Radio123557 radio;
	final AudioItem item;

	@Override
	public void onMetadata(StreamMetadata statsData)
	{
		radio.removeDialog(3);
		radio.trackInfoTask = null;
		if(statsData != null 
			&& statsData != StreamMetadata.empty())
		{
			String lineEndWithBreak = System.getProperty("line.separator");
			StringBuffer buffer = new StringBuffer();
			String streamTitle = statsData.getSongTitle();
			// An empty song title keeps just the item title. Otherwise the text is the item title,
			// two line separators, then the song title, for example "Station", a blank line,
			// "Song".
			if(streamTitle.length() > 0)
			{
				buffer.append(item.getTitle());
				buffer.append(lineEndWithBreak);
				buffer.append(lineEndWithBreak);
				buffer.append(streamTitle);
				radio.trackInfoTitle = buffer.toString();
			}
			else
			{
				radio.trackInfoTitle = item.getTitle();
			}
			// The buffer is reused for the stats text, so it is emptied first.
			buffer.setLength(0);
			// Any nonzero status reads as online, and zero reads as offline.
			buffer.append(statsData.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline));
			buffer.append(lineEndWithBreak);
			buffer.append(radio.getString(R.string.metadata_current_listeners, new Object[] { 
				Integer.valueOf(statsData.getCurrentListeners()), Integer.valueOf(statsData.getUniqueListeners()) }));
			buffer.append(lineEndWithBreak);
			buffer.append(radio.getString(R.string.metadata_peak_listeners, new Object[] { 
				Integer.valueOf(statsData.getPeakListeners()) }));
			buffer.append(lineEndWithBreak);
			buffer.append(radio.getString(R.string.metadata_max_listeners, new Object[] { 
				Integer.valueOf(statsData.getMaxListeners()) }));
			buffer.append(lineEndWithBreak);
			buffer.append(radio.getString(R.string.metadata_bitrate, new Object[] { 
				Integer.valueOf(statsData.getBitrate()) }));
			radio.trackInfoShoutcast = buffer.toString();
		}
		else
		{
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getUri();
		// The scroll offset resets to 0 so the new dialog opens at the top, and
		// pendingTrackInfoItem is cleared before showing it.
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.pendingTrackInfoItem = null;
		radio.showDialog(2);
	}
}
