/*
 * Scrolls the given ScrollView to the owner's scrollY at x 0, reading scrollY when it runs rather
 * than when it is built.
 */
package com.mivorio.dev283381.app341671;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {
   final Radio123546 radio;
   final ScrollView scrollView;

   ScrollRunnable(Radio123546 radio, ScrollView scrollView) {
      this.radio = radio;
      this.scrollView = scrollView;
   }

   @Override
   public final void run() {
      this.scrollView.scrollTo(0, this.radio.scrollY);
   }
}
