/*
 * Scrolls the given ScrollView to x 0 and to the saved vertical offset trackInfoScrollY, which the
 * info callbacks reset to 0.
 */
package com.mivorio.dev283381.app341671;

import android.widget.ScrollView;

final class ScrollToPositionRunnable4 implements Runnable {
    final Radio123552 radio;
    final ScrollView scrollView;

    ScrollToPositionRunnable4(Radio123552 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        this.scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
