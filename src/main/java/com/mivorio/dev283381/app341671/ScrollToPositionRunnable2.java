/*
 * When run, scrolls the given ScrollView vertically to the radio's trackInfoScrollY, keeping x at
 * 0; the field is read at run time, so its latest value is used.
 */
package com.mivorio.dev283381.app341671;

import android.widget.ScrollView;

final class ScrollToPositionRunnable2 implements Runnable
{
	final Radio123548 radio;
	final ScrollView view;

	ScrollToPositionRunnable2(Radio123548 parentRadio, ScrollView scrollView)
    {
        radio = parentRadio;
        view = scrollView;
    }

	@Override
	public final void run()
    {
    	view.scrollTo(0, radio.trackInfoScrollY);
    }
}
