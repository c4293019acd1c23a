package com.mivorio.dev283381.app341671;

final class BlinkRunnable6 implements Runnable {

	BlinkRunnable6(Radio123566 r) {
		radio = r;
	}

	@Override
	public final void run() {
		if (radio.currentTimeView != null) {
			if (!radio.suppressNextUpdate) {
				// Each run toggles INVISIBLE (4) and VISIBLE (0); suppressNextUpdate holds the
				// blink phase.
				radio.currentTimeView.setVisibility(4);
			} else {
				radio.currentTimeView.setVisibility(0);
			}
			
			radio.suppressNextUpdate = !radio.suppressNextUpdate;
		}
	}

	private final Radio123566 radio;
}
