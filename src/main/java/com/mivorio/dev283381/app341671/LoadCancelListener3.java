/*
 * On dialog cancel, cancels a running trackInfoLoader, drops it and the pending item, and removes
 * dialog 3; with no loader it does nothing.
 */
package com.mivorio.dev283381.app341671;

import android.content.DialogInterface;

final class LoadCancelListener3 implements DialogInterface.OnCancelListener {
	LoadCancelListener3(Radio123567 radio)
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
	
	final Radio123567 radio;
}
