/*
 * On dialog cancel, cancels a running trackInfoLoader, clears it and the pending item, and removes
 * dialog 3; with no loader nothing happens.
 */
package com.mivorio.dev283381.app341671;

import android.content.DialogInterface;

final class StreamLoadCancelListener implements DialogInterface.OnCancelListener {
	StreamLoadCancelListener(Radio123568 radio)
	{
		this.radio = radio;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (radio.trackInfoLoader != null) {
			radio.trackInfoLoader.cancel(true);
			radio.pendingTrackInfoItem = null;
			radio.trackInfoLoader = null;
			radio.removeDialog(3);
		}
	}
	
	final Radio123568 radio;
}
