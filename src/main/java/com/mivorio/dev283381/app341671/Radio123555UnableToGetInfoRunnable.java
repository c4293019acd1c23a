/*
 * Closes progress dialog 3 and shows a long toast in place of the track info dialog; the showing
 * flag is left untouched.
 */
package com.mivorio.dev283381.app341671;

import android.widget.Toast;

/** Tells that Radio123555 has no track to get info for. */
final class Radio123555UnableToGetInfoRunnable implements Runnable {
    final Radio123555 radio;

    Radio123555UnableToGetInfoRunnable(Radio123555 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
