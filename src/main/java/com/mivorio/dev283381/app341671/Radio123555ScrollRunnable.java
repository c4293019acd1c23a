/*
 * Scrolls the given view vertically to the screen's saved offset, reading trackInfoScrollY when it
 * runs rather than when it is built.
 */
package com.mivorio.dev283381.app341671;

import android.widget.ScrollView;

/** Restores the track info dialog's scroll offset on Radio123555. */
final class Radio123555ScrollRunnable implements Runnable {
    final Radio123555 radio;
    final ScrollView view;

    Radio123555ScrollRunnable(Radio123555 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }

    @Override
    public void run() {
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
