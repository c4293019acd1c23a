/*
 * Repeats a Runnable on the main looper every 500 ms until stopped. The first run comes one
 * interval after start, not at once.
 */
package com.mivorio.dev283381.app341671;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs its listener every half second on the main thread between start and stop.
 */
final class ProgressTimer {
    private static final long INTERVAL = 500L;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable listener;
    private boolean running;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (running) {
                listener.run();
                handler.postDelayed(this, INTERVAL);
            }
        }
    };

    ProgressTimer(Runnable listener) {
        this.listener = listener;
    }

    void start() {
        // The running guard keeps a second start from queuing a second chain of ticks, which would
        // double the rate.
        if (!running) {
            running = true;
            handler.postDelayed(tick, INTERVAL);
        }
    }

    void stop() {
        running = false;
        // removeCallbacks drops a queued tick. If stop is called from inside the listener, tick
        // still posts itself once more, but that run sees running false and ends the chain.
        handler.removeCallbacks(tick);
    }
}
