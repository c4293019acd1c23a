/*
 * Posted runnable that scrolls a track-info ScrollView to the offset saved on Radio123566, read
 * when it runs rather than when it is built.
 */
package com.mivorio.dev283381.app341671;

import android.widget.ScrollView;

final class Radio123566ScrollRunnable implements Runnable {

	Radio123566ScrollRunnable(Radio123566 r, ScrollView sv) {
		radio = r;
		scrollView = sv;
	}

	@Override
	public final void run() {
		// Restores the saved vertical offset; x is always 0.
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}

	private final Radio123566 radio;
	private final ScrollView scrollView;
}
