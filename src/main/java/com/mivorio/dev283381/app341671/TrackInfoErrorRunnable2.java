/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.mivorio.dev283381.app341671;

import android.widget.Toast;

final class TrackInfoErrorRunnable2
implements Runnable
{

	TrackInfoErrorRunnable2(Radio123556 radio)
	{
		this.radio = radio;
	}
	final Radio123556 radio;

	@Override
	public void run()
	{
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

}
