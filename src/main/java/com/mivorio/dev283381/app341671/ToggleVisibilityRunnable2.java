/*
 * Each run flips timeCurrentView between visible and invisible, then inverts autoPlay; nothing
 * changes while the view is null.
 */
package com.mivorio.dev283381.app341671;

import android.view.View;

final class ToggleVisibilityRunnable2 implements Runnable {
  final Radio123569 radio;

  ToggleVisibilityRunnable2(Radio123569 radio123569) {
    radio = radio123569;
  }

  public final void run() {
    if (radio.timeCurrentView != null) {
      // For example, with autoPlay true the view becomes VISIBLE and autoPlay turns false, so the
      // next run hides it.
      if (radio.autoPlay) {
        radio.timeCurrentView.setVisibility(View.VISIBLE);
      } else {
        radio.timeCurrentView.setVisibility(View.INVISIBLE);
      }
      radio.autoPlay = !radio.autoPlay;
    }
  }
}
