/*
 * Scrolls the given ScrollView to x 0 and radio.trackInfoScrollY, reading the offset when it runs,
 * not when it is built.
 */
package com.mivorio.dev283381.app341671;

import android.widget.ScrollView;

final class ScrollToPositionRunnable6 implements Runnable {
	ScrollToPositionRunnable6(Radio123567 radio, ScrollView view)
	{
		this.view = view;
		this.radio = radio;
	}

	@Override
	public void run() {
		view.scrollTo(0, radio.trackInfoScrollY);
	}
	
	final Radio123567 radio;
	final ScrollView view;
}
