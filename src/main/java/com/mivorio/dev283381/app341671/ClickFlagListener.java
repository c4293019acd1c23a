/*
 * Any button click on the dialog clears the Radio123566 showingTrackInfo flag, whichever button
 * was pressed.
 */
package com.mivorio.dev283381.app341671;

import android.content.DialogInterface;

final class ClickFlagListener implements android.content.DialogInterface.OnClickListener {

	ClickFlagListener(Radio123566 r) {
		radio = r;
	}

	@Override
	public final void onClick(DialogInterface di, int which) {
		radio.showingTrackInfo = false;
	}

	private final Radio123566 radio;
}
