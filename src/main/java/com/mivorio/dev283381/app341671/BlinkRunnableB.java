package com.mivorio.dev283381.app341671;

import android.view.View;

/**
 * This implements the runnable for blinking the position text view.
 */
final class BlinkRunnableB implements Runnable {

    final Radio123550 radio; // Outer class reference

    BlinkRunnableB(final Radio123550 r) { // Constructor
        radio = r; // Outer class reference
    }

    /**
     * Run the runnable.
     */
    @Override
    public final void run() {
        // Does nothing when there is no position view. Each run changes visibility once, so
        // posting it repeatedly makes the text blink.
        if (radio.timeCurrent != null) {
            if (radio.pendingTrack) {
                radio.timeCurrent.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrent.setVisibility(View.INVISIBLE);
            }
            // The flag flips after it is applied, so successive runs alternate between visible and
            // invisible.
            radio.pendingTrack = !radio.pendingTrack;
        }
    }
}
