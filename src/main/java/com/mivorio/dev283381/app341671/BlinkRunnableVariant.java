/*
 * Toggles the Radio123567 current-time view between hidden and shown on each run, keeping the
 * phase in the activity's pendingSave flag; a null view leaves both untouched.
 */
package com.mivorio.dev283381.app341671;

import android.view.View;

final class BlinkRunnableVariant implements Runnable {

	BlinkRunnableVariant(Radio123567 r) {
		radio = r;
	}

	@Override
	public final void run() {
		if (radio.timeCurrentView != null) {
			if (!radio.pendingSave) {
				// Each run toggles INVISIBLE and VISIBLE; pendingSave holds the phase.
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			} else {
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			}
			
			radio.pendingSave = !radio.pendingSave;
		}
	}

	private final Radio123567 radio;
}
