/*
 * Blinks radio.currentTimeView. Each run shows the view when trackInfoLoading is true and hides it
 * when false, then flips the flag, so successive runs alternate.
 */
package com.mivorio.dev283381.app341671;

import android.view.View;

final class PositionTimerCallback implements Runnable {

	PositionTimerCallback(Radio123573 radio)
	{
		this.radio = radio;
	}
	
	@Override
	public final void run()
    {
        // With no view, the flag is left unchanged.
        if (radio.currentTimeView != null)
        {
            // Toggle the visibility on each call.
            if (radio.trackInfoLoading)
            	radio.currentTimeView.setVisibility(View.VISIBLE);
            else
            	radio.currentTimeView.setVisibility(View.INVISIBLE);
            radio.trackInfoLoading = !radio.trackInfoLoading;
        }
    }
	
	final Radio123573 radio;
	
}
