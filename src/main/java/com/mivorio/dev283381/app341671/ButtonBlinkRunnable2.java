/*
 * Blinks the current-time view: each run shows it when radio.keepScreenOn is true and hides it
 * when false, then flips that flag, so successive runs alternate.
 */
package com.mivorio.dev283381.app341671;

import android.view.View;

final class ButtonBlinkRunnable2 implements Runnable {

	ButtonBlinkRunnable2(Radio123568 radio) {
		this.radio = radio;
	}

	@Override
	public void run() {
		if (radio.timeCurrentView != null) {
			if (radio.keepScreenOn) {
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			radio.keepScreenOn = !radio.keepScreenOn;
		}
	}
	
	final Radio123568 radio;

}
