/*
 * On dialog cancel, cancels a running track-info task with interruption, clears the pending item
 * and task reference and removes dialog 3; with no task nothing happens.
 */
package com.mivorio.dev283381.app341671;

import android.content.DialogInterface;

final class CancelTaskListener2 implements android.content.DialogInterface.OnCancelListener {

	CancelTaskListener2(Radio123566 r) {
		radio = r;
	}

	@Override
	public final void onCancel(DialogInterface di) {
		if (radio.trackInfoTask != null) {
			radio.trackInfoTask.cancel(true);
			radio.pendingTrackItem = null;
			radio.trackInfoTask = null;
			radio.removeDialog(3);
		}
	}

	private final Radio123566 radio;
}
