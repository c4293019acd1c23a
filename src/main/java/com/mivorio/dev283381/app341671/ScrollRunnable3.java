/*
 * When run, scrolls the given ScrollView vertically to the Radio123554 activity's
 * trackInfoScrollY, keeping x at 0.
 */
package com.mivorio.dev283381.app341671;

import android.widget.ScrollView;

final class ScrollRunnable3 implements Runnable {
    final Radio123554 activity;
    final ScrollView view;

    ScrollRunnable3(Radio123554 activity, ScrollView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void run() {
        view.scrollTo(0, activity.trackInfoScrollY);
    }
}
