/*
 * Restores the vertical scroll of the given ScrollView to the activity's trackInfoScrollY value,
 * with x fixed at 0.
 */
package com.mivorio.dev283381.app341671;

import android.widget.ScrollView;

final class ScrollToBottomRunnableAlt
implements Runnable
{

	ScrollToBottomRunnableAlt(Radio123557 radio, ScrollView scrollView)
	{
		this.radio = radio;
		this.scrollView = scrollView;
	}
	final Radio123557 radio;
	final ScrollView scrollView;

	@Override
	public void run()
	{
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
