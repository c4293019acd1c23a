/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.mivorio.dev283381.app341671;

import android.widget.Toast;

final class Radio123565TrackInfoErrorTask implements Runnable
{
	final Radio123565 radio;
	
	Radio123565TrackInfoErrorTask(Radio123565 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void run()
	{
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
