/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched, using the
 * activity as the toast's context.
 */
package com.mivorio.dev283381.app341671;

import android.widget.Toast;

final class ToastErrorRunnable implements Runnable {
    final Radio123552 radio;

    ToastErrorRunnable(Radio123552 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
