/*
 * Toggles elapsedTimeView between visible and invisible on every run, using Radio123556's shared
 * pendingStart field as the toggle; with no view, nothing changes, including the flag.
 */
package com.mivorio.dev283381.app341671;

import android.view.View;

final class Radio123556BlinkRunnable
implements Runnable
{

	Radio123556BlinkRunnable(Radio123556 radio)
	{
		this.radio = radio;
	}
	
	final Radio123556 radio;

	@Override
	public void run()
	{
		if(radio.elapsedTimeView != null)
		{
			if(radio.pendingStart)
			{
				// INVISIBLE keeps its layout space.
				// pendingStart flips on each run to make it blink.
				radio.elapsedTimeView.setVisibility(View.VISIBLE);
			}
			else
			{
				radio.elapsedTimeView.setVisibility(View.INVISIBLE);
			}
			radio.pendingStart = !radio.pendingStart;
		}
	}
}
