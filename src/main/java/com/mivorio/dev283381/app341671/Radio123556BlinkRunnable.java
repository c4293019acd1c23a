package com.mivorio.dev283381.app341671;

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
				// 0 is View.VISIBLE and 4 is View.INVISIBLE, which keeps its layout space.
				// pendingStart flips on each run to make it blink.
				radio.elapsedTimeView.setVisibility(0);
			}
			else
			{
				radio.elapsedTimeView.setVisibility(4);
			}
			radio.pendingStart = !radio.pendingStart;
		}
	}
}
