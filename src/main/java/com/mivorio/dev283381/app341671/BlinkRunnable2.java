package com.mivorio.dev283381.app341671;

import android.view.View;

/**
 * This implements the runnable for blinking the position text view.
 */
final class BlinkRunnable2 implements Runnable {

    final Radio123549 radio; // Outer class reference

    BlinkRunnable2(final Radio123549 r) { // Constructor
        radio = r; // Outer class reference
    }

    /**
     * Run the runnable.
     */
    @Override
    public final void run() {
        // Does nothing when there is no position view. Each run changes visibility once, so
        // posting it repeatedly makes the text blink.
        if (radio.positionView != null) {
            if (radio.blinkVisible) {
                radio.positionView.setVisibility(View.VISIBLE);
            } else {
                radio.positionView.setVisibility(View.INVISIBLE);
            }
            // The flag flips after it is applied, so successive runs alternate between visible and
            // invisible.
            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
