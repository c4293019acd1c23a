/*
 * Scrolls the given ScrollView to Radio123568.trackInfoScrollY at x 0, reading the value when run,
 * not when built.
 */
package com.mivorio.dev283381.app341671;

import android.widget.ScrollView;

final class ScrollToLastPosition implements Runnable {
  final Radio123568 radio;
  final ScrollView scrollView;

  ScrollToLastPosition(Radio123568 radio12356835, ScrollView sv) {
    radio = radio12356835;
    scrollView = sv;
  }

  public final void run() {
    scrollView.scrollTo(0, radio.trackInfoScrollY);
  }
}
