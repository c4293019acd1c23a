/*
 * Scrolls the given ScrollView to Radio123558's saved trackInfoScrollY with x fixed at 0, reading
 * the offset at run time.
 */
package com.mivorio.dev283381.app341671;

import android.widget.ScrollView;

/** Restores the saved vertical offset of Radio123558's track info. */
final class ScrollToEndRunnable2 implements Runnable {
   final Radio123558 radio;
   final ScrollView scrollView;

   ScrollToEndRunnable2(Radio123558 radio, ScrollView scrollView) {
      this.radio = radio;
      this.scrollView = scrollView;
   }

   @Override
   public final void run() {
      this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
   }
}
