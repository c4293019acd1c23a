/*
 * Closes the track info loading dialog and shows a long toast with the unable_to_get_track_info
 * message, using the radio activity as the context.
 */
package com.mivorio.dev283381.app341671;

import android.widget.Toast;

final class ShowTrackErrorRunnable2 implements Runnable
{
	final Radio123548 radio;

	ShowTrackErrorRunnable2(Radio123548 parentRadio)
    {
        radio = parentRadio;
    }

	@Override
	public final void run()
    {
    	// 3: track info loading dialog
    	radio.removeDialog(3);
    	Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
