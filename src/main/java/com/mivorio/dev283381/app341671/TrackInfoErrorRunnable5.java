/*
 * Removes dialog 3 and shows a long toast saying that track info could not be obtained.
 */
package com.mivorio.dev283381.app341671;

import android.widget.Toast;

final class TrackInfoErrorRunnable5 implements Runnable {
	TrackInfoErrorRunnable5(Radio123567 radio)
	{
		this.radio = radio;
	}

	@Override
	public void run() {
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
	
	final Radio123567 radio;
}
