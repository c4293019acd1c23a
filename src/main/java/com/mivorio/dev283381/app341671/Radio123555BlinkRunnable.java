/*
 * Each run sets the time view to the current flag and then flips the flag, so repeated runs make
 * it blink; with no view, the flag stays unchanged.
 */
package com.mivorio.dev283381.app341671;

/** Shows and hides Radio123555's time display in turn, for the progress timer. */
final class Radio123555BlinkRunnable implements Runnable {
    final Radio123555 radio;

    Radio123555BlinkRunnable(Radio123555 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (radio.timeCurrentView != null) {
            radio.timeCurrentView.setVisibility(radio.blinkVisible ? android.view.View.VISIBLE : android.view.View.INVISIBLE);
            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
