/*
 * Ends a failed Radio123572 track-info lookup by closing loading dialog 3 and showing a long toast
 * with the failure message.
 */
package com.mivorio.dev283381.app341671;

import android.widget.Toast;

final class Radio123572TrackInfoErrorRunnable implements Runnable {

    Radio123572TrackInfoErrorRunnable(Radio123572 radio)
    {
        this.radio = radio;
    }
    
    @Override
    public final void run()
    {
        radio.removeDialog(3);
        // Removes loading dialog 3 first.
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
    
    final Radio123572 radio;	
}
