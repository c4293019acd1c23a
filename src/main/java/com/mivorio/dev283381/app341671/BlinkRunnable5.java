package com.mivorio.dev283381.app341671;

final class BlinkRunnable5 implements Runnable {
    final Radio123560 radio;

    BlinkRunnable5(Radio123560 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // Each run flips visibility, so repeated posting makes the time blink. It never reposts
        // itself.
        if (this.radio.timeCurrentView != null) {
            if (this.radio.pendingRestore) {
                this.radio.timeCurrentView.setVisibility(0);
            } else {
                this.radio.timeCurrentView.setVisibility(4);
            }
            this.radio.pendingRestore = !this.radio.pendingRestore;
        }
    }
}
