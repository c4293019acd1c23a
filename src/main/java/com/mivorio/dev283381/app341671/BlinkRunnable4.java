package com.mivorio.dev283381.app341671;

import android.view.View;

final class BlinkRunnable4
implements Runnable
{

	BlinkRunnable4(Radio123557 radio)
	{
		this.radio = radio;
	}
	
	final Radio123557 radio;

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
