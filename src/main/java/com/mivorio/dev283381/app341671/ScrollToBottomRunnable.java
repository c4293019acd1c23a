package com.mivorio.dev283381.app341671;

import android.widget.ScrollView;

/**
 * This implements the runnable that scrolls a view to the saved scroll position.
 */
final class ScrollToBottomRunnable implements Runnable {

    final Radio123549 radio; // Outer class reference
    final ScrollView scrollView; // The ScrollView to scroll

    ScrollToBottomRunnable(final Radio123549 r, final ScrollView sv) { // Constructor
        radio = r; // Outer class reference
        scrollView = sv;
    }

    /**
     * Run the runnable.
     */
    @Override
    public final void run() {
        // Restores the saved vertical offset in infoScrollY. The horizontal offset is always 0.
        scrollView.scrollTo(0, radio.infoScrollY);
    }
}
