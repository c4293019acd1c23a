/*
 * Scrolls the given view to the saved trackInfoScrollY offset, keeping the horizontal position at
 * zero.
 */
package com.mivorio.dev283381.app341671;

import android.widget.ScrollView;

final class Radio123564ScrollTask implements Runnable
{
	final Radio123564 radio;
	final ScrollView scrollView;
	
	Radio123564ScrollTask(Radio123564 radio, ScrollView scrollView)
	{
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public final void run()
	{
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
