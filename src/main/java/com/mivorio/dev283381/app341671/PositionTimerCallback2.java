/*
 * Blinks radio.timeText. Each run shows it when unusedFlag is true and hides it when false, then
 * inverts the flag so the next run does the opposite.
 */
package com.mivorio.dev283381.app341671;

import android.view.View;

final class PositionTimerCallback2 implements Runnable {

	PositionTimerCallback2(Radio123572 radio)
	{
		this.radio = radio;
	}
	
	@Override
	public final void run()
    {
        // With no view, the flag is not flipped.
        if (radio.timeText != null)
        {
            // Toggle the visibility on each call.
            if (radio.unusedFlag)
            	radio.timeText.setVisibility(View.VISIBLE);
            else
            	radio.timeText.setVisibility(View.INVISIBLE);
            radio.unusedFlag = !radio.unusedFlag;
        }
    }
	
	final Radio123572 radio;
	
}
