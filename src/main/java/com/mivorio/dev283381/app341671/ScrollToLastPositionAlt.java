/*
 * Scrolls the given ScrollView to Radio123569.trackInfoScrollY at x 0; the track info callbacks
 * reset that value to 0.
 */
package com.mivorio.dev283381.app341671;

import android.widget.ScrollView;

final class ScrollToLastPositionAlt implements Runnable {
  final Radio123569 radio;
  final ScrollView scrollView;

  ScrollToLastPositionAlt(Radio123569 radio1, ScrollView sv) {
    radio = radio1;
    scrollView = sv;
  }

  public final void run() {
    scrollView.scrollTo(0, radio.trackInfoScrollY);
  }
}
