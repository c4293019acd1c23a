/*
 * Dialog button handler: any click, whichever button was pressed, clears Radio123559's
 * showingTrackInfo flag.
 */
package com.mivorio.dev283381.app341671;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    final Radio123559 radio;

    DismissClickListener(Radio123559 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.radio.showingTrackInfo = false;
    }
}
