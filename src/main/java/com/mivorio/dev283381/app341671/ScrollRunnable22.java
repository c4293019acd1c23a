/*
 * Scrolls the given view to the saved trackInfoScrollY with x held at 0; the offset is read when
 * run, not when built.
 */
package com.mivorio.dev283381.app341671;

import android.widget.ScrollView;

/**
  * Scroll runnable
  */
final class ScrollRunnable22 implements Runnable {

    Radio123571 radio;
    ScrollView scrollView;

    ScrollRunnable22(Radio123571 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
