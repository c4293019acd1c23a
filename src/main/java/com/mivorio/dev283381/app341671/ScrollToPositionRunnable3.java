package com.mivorio.dev283381.app341671;

import android.widget.ScrollView;

final class ScrollToPositionRunnable3
    implements Runnable
{

    ScrollToPositionRunnable3(Radio123550 radio, ScrollView scrollview)
    {
        this.radio = radio;
        scrollView = scrollview;
    }

    /**
     * Restores the saved vertical offset trackInfoScrollY. Horizontal scroll is always set to 0.
     */
    public final void run()
    {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }

    final Radio123550 radio;
    final ScrollView scrollView;
}
