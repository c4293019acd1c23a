/*
 * Scrolls the given ScrollView to x 0 and y radio.trackInfoScrollY. The offset is read when run,
 * not when the runnable is built.
 */
package com.mivorio.dev283381.app341671;

import android.widget.ScrollView;

final class ScrollRestoreRunnable implements Runnable {

    ScrollRestoreRunnable(Radio123572 radio, ScrollView scrollView)
    {
        this.radio = radio;
        this.scrollView = scrollView;
    }
    
    @Override
    public final void run()
    {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }

    final Radio123572 radio;
    final ScrollView scrollView;
}
