/*
 * Static state that the screens' lifecycle callbacks update, shared by every screen; several hooks
 * do nothing.
 */
package com.mivorio.dev283381.app341671;

import android.app.Activity;

/**
 * Follows the screens' lifecycle: how many are started and which one is in front.
 */
final class ActivityTracker {
    private static int startedCount;
    private static Activity resumed;

    private ActivityTracker() {
    }

    static void onCreate(Activity activity) {
    }

    static void onRestart() {
    }

    static void onStart(Activity activity) {
        startedCount++;
    }

    static void onResume(Activity activity) {
        resumed = activity;
    }

    static void onPause(Activity activity) {
        // Cleared only when the pausing screen is the recorded one, so a screen resumed in between
        // is kept.
        if (resumed == activity) {
            resumed = null;
        }
    }

    static void onStop(Activity activity) {
        // Clamped at zero so an unmatched stop cannot push the count negative.
        startedCount = Math.max(startedCount - 1, 0);
    }

    static void onBackPressed(Activity activity) {
    }

    static void onDestroy(Activity activity) {
    }
}
