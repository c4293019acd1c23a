/*
 * When run, scrolls the given ScrollView to x 0 and Radio123559's saved trackInfoScrollY,
 * restoring the track-info position.
 */
package com.mivorio.dev283381.app341671;

import android.widget.ScrollView;

final class ScrollToPositionRunnable5 implements Runnable {
    final Radio123559 radio;
    final ScrollView scrollView;

    ScrollToPositionRunnable5(Radio123559 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
