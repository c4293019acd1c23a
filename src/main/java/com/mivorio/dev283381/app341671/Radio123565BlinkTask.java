/*
 * Each run flips currentTimeView between visible and invisible using pendingFlag, so repeated
 * posting makes it blink; a null view leaves the flag unchanged.
 */
package com.mivorio.dev283381.app341671;

import android.view.View;

final class Radio123565BlinkTask implements Runnable
{
	final Radio123565 radio;
	
	Radio123565BlinkTask(Radio123565 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void run()
	{
		if (radio.currentTimeView != null)
		{
			if (radio.pendingFlag)
			{
				radio.currentTimeView.setVisibility(View.VISIBLE);
			}
			else
			{
				radio.currentTimeView.setVisibility(View.INVISIBLE);
			}
			radio.pendingFlag = !radio.pendingFlag;
		}
	}
}
