/*
 * Toggles the Radio123566 current-time view between hidden and shown on each run, keeping the
 * phase in the activity's shared suppressNextUpdate flag; a null view leaves both untouched.
 */
package com.mivorio.dev283381.app341671;

import android.view.View;

final class BlinkRunnable6 implements Runnable {

	BlinkRunnable6(Radio123566 r) {
		radio = r;
	}

	@Override
	public final void run() {
		if (radio.currentTimeView != null) {
			if (!radio.suppressNextUpdate) {
				// Each run toggles INVISIBLE and VISIBLE; suppressNextUpdate holds the
				// blink phase.
				radio.currentTimeView.setVisibility(View.INVISIBLE);
			} else {
				radio.currentTimeView.setVisibility(View.VISIBLE);
			}
			
			radio.suppressNextUpdate = !radio.suppressNextUpdate;
		}
	}

	private final Radio123566 radio;
}
