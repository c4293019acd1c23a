/*
 * Each run swaps the current-time view between visible and invisible and flips
 * radio.pendingRestore, so successive runs make it blink; nothing happens while the view is null.
 */
package com.mivorio.dev283381.app341671;

import android.view.View;

final class BlinkRunnable5 implements Runnable {
    final Radio123560 radio;

    BlinkRunnable5(Radio123560 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (this.radio.timeCurrentView != null) {
            if (this.radio.pendingRestore) {
                this.radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            this.radio.pendingRestore = !this.radio.pendingRestore;
        }
    }
}
