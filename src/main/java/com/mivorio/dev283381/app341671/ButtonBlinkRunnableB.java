/*
 * Toggles Radio123553's current-time view between shown and hidden on each run. It does nothing
 * while that view is null.
 */
package com.mivorio.dev283381.app341671;

import android.view.View;

final class ButtonBlinkRunnableB implements Runnable {
    final Radio123553 radio;

    ButtonBlinkRunnableB(Radio123553 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (radio.currentTimeView != null) {
            if (radio.blinkVisible) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the view's layout space so nothing shifts.
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // The flip happens only when the view exists, so a run with a null view keeps the same
            // phase for the next run.
            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
