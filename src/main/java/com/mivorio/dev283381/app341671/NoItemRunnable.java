/*
 * Unlike ItemErrorRunnable, it leaves the pending task and item fields untouched; it only removes
 * dialog 3 and shows a long toast.
 */
package com.mivorio.dev283381.app341671;

import android.widget.Toast;

/** Removes Radio123573's dialog 3 and says that no track info could be got. */
final class NoItemRunnable implements Runnable {
    final Radio123573 radio;

    NoItemRunnable(Radio123573 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
