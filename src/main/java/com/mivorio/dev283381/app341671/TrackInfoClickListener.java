/*
 * Any button on the dialog clears radio.showingTrackInfo. whichButton is ignored, so every button
 * acts the same.
 */
package com.mivorio.dev283381.app341671;

import android.content.DialogInterface;

final class TrackInfoClickListener implements android.content.DialogInterface.OnClickListener {

    TrackInfoClickListener(Radio123572 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton)
    {
        radio.showingTrackInfo = false;
    }
    
    final Radio123572 radio;
}
