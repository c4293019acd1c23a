/*
 * Flashes the current-time view: it is shown when hasExtraControls is true and hidden otherwise,
 * then the flag is flipped for the next run.
 */
package com.mivorio.dev283381.app341671;

import android.view.View;

/**
  * Blink runnable, toggles the visibility of the current time view
  */
final class BlinkRunnable7 implements Runnable {
	final Radio123570 radio;

	BlinkRunnable7(Radio123570 radio) {
		this.radio = radio;
	};

	@Override
	public final void run() {
		// A missing view leaves the flag unchanged.
		if (radio.timeCurrentView != null) {
			if (radio.hasExtraControls) {
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			radio.hasExtraControls = !radio.hasExtraControls;
		}
	}
}
