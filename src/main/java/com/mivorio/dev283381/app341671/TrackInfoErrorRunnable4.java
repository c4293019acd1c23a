package com.mivorio.dev283381.app341671;

import android.widget.Toast;

final class TrackInfoErrorRunnable4 implements Runnable {

	TrackInfoErrorRunnable4(Radio123566 r) {
		radio = r;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		// Dismisses progress dialog 3, then shows a long toast.
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	private final Radio123566 radio;
}
