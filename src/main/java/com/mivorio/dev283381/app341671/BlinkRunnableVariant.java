package com.mivorio.dev283381.app341671;

final class BlinkRunnableVariant implements Runnable {

	BlinkRunnableVariant(Radio123567 r) {
		radio = r;
	}

	@Override
	public final void run() {
		if (radio.timeCurrentView != null) {
			if (!radio.pendingSave) {
				// Each run toggles INVISIBLE (4) and VISIBLE (0); pendingSave holds the phase.
				radio.timeCurrentView.setVisibility(4);
			} else {
				radio.timeCurrentView.setVisibility(0);
			}
			
			radio.pendingSave = !radio.pendingSave;
		}
	}

	private final Radio123567 radio;
}
