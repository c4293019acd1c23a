package com.mivorio.dev283381.app341671;

/**
 * Toggles currentTimeView each run to make it blink.
 */
final class ButtonBlinkRunnable implements Runnable {
    final Radio123552 radio;

    ButtonBlinkRunnable(Radio123552 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (radio.currentTimeView != null) {
            // blinkVisible holds the state applied on the next run. With a null view, nothing
            // changes.
            if (radio.blinkVisible) {
                radio.currentTimeView.setVisibility(0);
            } else {
                // 4 is INVISIBLE, which keeps the view's layout space so nothing shifts.
                radio.currentTimeView.setVisibility(4);
            }
            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
