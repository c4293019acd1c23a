/*
 * Reports a failed track-info lookup by removing dialog 3 and showing a long toast with
 * unable_to_get_track_info.
 */
package com.mivorio.dev283381.app341671;

import android.widget.Toast;

final class TrackInfoErrorRunnable3 implements Runnable {
    final Radio123559 radio;

    TrackInfoErrorRunnable3(Radio123559 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        // Closes dialog 3 first.
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
