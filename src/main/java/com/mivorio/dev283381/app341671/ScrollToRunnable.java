/*
 * Restores the track-info scroll position; trackInfoScrollY is read when this runs, not when it is
 * built, so the latest offset applies.
 */
package com.mivorio.dev283381.app341671;

import android.widget.ScrollView;

final class ScrollToRunnable
    implements Runnable
{

    ScrollToRunnable(Radio123561 activity, ScrollView scrollview)
    {
        radio = activity;
        view = scrollview;
    }

    @Override
    public final void run()
    {
        view.scrollTo(0, radio.trackInfoScrollY);
    }

    final Radio123561 radio;
    final ScrollView view;
}
