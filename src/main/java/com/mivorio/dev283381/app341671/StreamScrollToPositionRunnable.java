/*
 * Scrolls the track-info view to the saved vertical offset, with horizontal offset 0.
 * trackInfoScrollY is read when run, not when constructed.
 */
package com.mivorio.dev283381.app341671;

import android.widget.ScrollView;

final class StreamScrollToPositionRunnable
    implements Runnable
{

    StreamScrollToPositionRunnable(Radio123551 radio123551, ScrollView scrollview)
    {
        radio = radio123551;
        scrollView = scrollview;
    }

    public final void run()
    {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }

    final Radio123551 radio;
    final ScrollView scrollView;
}
