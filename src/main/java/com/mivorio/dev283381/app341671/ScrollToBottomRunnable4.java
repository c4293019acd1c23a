/*
 * Posted runnable that scrolls the given ScrollView to x 0 and the y offset saved on Radio123573,
 * read when it runs rather than when it is built.
 */
package com.mivorio.dev283381.app341671;

import android.widget.ScrollView;

/** Restores the saved vertical offset of Radio123573's track info dialog. */
final class ScrollToBottomRunnable4 implements Runnable {
    final Radio123573 radio;
    final ScrollView scrollView;

    ScrollToBottomRunnable4(Radio123573 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
