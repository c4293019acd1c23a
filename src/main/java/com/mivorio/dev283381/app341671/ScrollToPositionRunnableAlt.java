/*
 * When run, restores the track-info view's vertical position by scrolling to x 0 and Radio123560's
 * trackInfoScrollY.
 */
package com.mivorio.dev283381.app341671;

import android.widget.ScrollView;

final class ScrollToPositionRunnableAlt implements Runnable {
    final Radio123560 radio;
    final ScrollView scrollView;

    ScrollToPositionRunnableAlt(Radio123560 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
