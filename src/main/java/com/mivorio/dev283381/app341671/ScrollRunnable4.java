/*
 * Scrolls the stored view to trackInfoScrollY and x 0, reading that offset at run time rather than
 * at construction.
 */
package com.mivorio.dev283381.app341671;

import android.widget.ScrollView;

/**
  * Scroll runnable
  */
final class ScrollRunnable4 implements Runnable {
    Radio123570 radio;
    ScrollView scrollView;
    
    ScrollRunnable4(Radio123570 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }
    
    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
