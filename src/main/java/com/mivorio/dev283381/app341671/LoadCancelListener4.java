package com.mivorio.dev283381.app341671;

import android.content.DialogInterface;

/**
  * Load cancel handler
  */
final class LoadCancelListener4 implements DialogInterface.OnCancelListener {
	Radio123570 radio;
	
	LoadCancelListener4(Radio123570 radio) {
		this.radio = radio;
	};
	
	/**
	 * Acts only while a track info task exists. cancel(true) may interrupt the running task. The
	 * pending item and the task are then cleared and dialog 3 removed.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		if (radio.trackInfoTask != null) {
			radio.trackInfoTask.cancel(true);
			radio.trackInfoItem = null;
			radio.trackInfoTask = null;
			radio.removeDialog(3);
		}
	}
}
