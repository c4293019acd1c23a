/*
 * Keeps its own visible flag, which starts false, so the first run hides the time and each later
 * run flips it; nothing changes while timeCurrentView is null.
 */
package com.mivorio.dev283381.app341671;

import android.view.View;

/**
 * Run by Radio123559's progress timer while paused: shows and hides the current time in turn, so
 * that it blinks.
 */
final class Radio123559ProgressTickListener implements Runnable {
    final Radio123559 radio;
    private boolean visible;

    Radio123559ProgressTickListener(Radio123559 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (this.radio.timeCurrentView != null) {
            this.radio.timeCurrentView.setVisibility(this.visible ? View.VISIBLE : View.INVISIBLE);
            this.visible = !this.visible;
        }
    }
}
