/*
 * Flashes the current-time view: each run shows or hides it according to syncPending, then flips
 * that flag, so successive runs alternate.
 */
package com.mivorio.dev283381.app341671;

import android.view.View;

/**
  * Timer blink runnable
  */
final class BlinkRunnable22 implements Runnable {
    Radio123571 radio;

    BlinkRunnable22(Radio123571 radio) {
        this.radio = radio;
    };

    @Override
    public final void run() {
        // Without a view, the flag is left unchanged.
        if (radio.timeCurrentView != null) {
            if (radio.syncPending) {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            radio.syncPending = !radio.syncPending;
        }
    }
}
