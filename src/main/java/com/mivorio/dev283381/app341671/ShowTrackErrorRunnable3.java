package com.mivorio.dev283381.app341671;

import android.widget.Toast;

/**
 * This implements the runnable used to show the "unable to get track info" error
 * message.
 */
final class ShowTrackErrorRunnable3 implements Runnable {

    final Radio123549 radio; // Outer class reference

    ShowTrackErrorRunnable3(final Radio123549 r) { // Constructor
        radio = r; // Outer class reference
    }

    /**
     * Run the runnable.
     */
    @Override
    public final void run() {
        // Closes the progress dialog and shows a long toast. The info dialog is not shown on this
        // path.
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
