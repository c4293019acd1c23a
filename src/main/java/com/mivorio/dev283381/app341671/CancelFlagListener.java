/*
 * When the dialog is cancelled, clears the Radio123566 showingTrackInfo flag so the activity no
 * longer treats the track-info dialog as shown.
 */
package com.mivorio.dev283381.app341671;

import android.content.DialogInterface;

final class CancelFlagListener implements android.content.DialogInterface.OnCancelListener {

	CancelFlagListener(Radio123566 r) {
		radio = r;
	}

	@Override
	public final void onCancel(DialogInterface di) {
		radio.showingTrackInfo = false;
	}

	private final Radio123566 radio;
}
