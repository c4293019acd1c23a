/*
 * Each run toggles the current-time view's visibility, so posting it repeatedly makes it blink; a
 * null view leaves the flag unchanged.
 */
package com.mivorio.dev283381.app341671;

import android.view.View;

final class Radio123564BlinkTask implements Runnable
{
	final Radio123564 radio;
	
	Radio123564BlinkTask(Radio123564 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void run()
	{
		if (radio.timeCurrentView != null)
		{
			if (radio.blinkVisible)
			{
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			}
			else
			{
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			radio.blinkVisible = !radio.blinkVisible;
		}
	}
}
