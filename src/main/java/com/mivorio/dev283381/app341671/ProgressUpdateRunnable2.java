package com.mivorio.dev283381.app341671;

/**
 * This implements the runnable for updating the playback position.
 *
 * It updates the seek bar when one is shown, otherwise only the position text.
 */
final class ProgressUpdateRunnable2 implements Runnable {

    final Radio123549 radio; // Outer class reference

    ProgressUpdateRunnable2(final Radio123549 r) { // Constructor
        radio = r; // Outer class reference
    }

    /**
     * Run the runnable.
     */
    @Override
    public final void run() {
        // Update the seek bar position
        if (radio.audioService != null) {
            // A position of -1 means nothing is playing. The text then shows "0:00".
            if (radio.seekBar != null) { // If a seek bar is displayed
                int position = radio.audioService.getPosition();
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    radio.setPositionText(TimeFormatter.format(position));
                } else { // Not playing
                    radio.seekBar.setProgress(position);
                    radio.setPositionText("0:00");
                }
                // Reposts itself every 1000 ms only while playing. When playback stops, the loop
                // ends until something posts it again.
                if (radio.audioService.isPlaying()) { // Only needed if playing
                    radio.seekBar.postDelayed(radio.progressRunnable, 1000);
                }
            } else { // No seek bar displayed
                // Without a seek bar, only the position text is updated.
                int position = radio.audioService.getPosition();
                if (position != -1) {
                    radio.setPositionText(TimeFormatter.format(position));
                } else { // Not playing
                    radio.setPositionText("0:00");
                }
                if (radio.audioService.isPlaying()) { // Only needed if playing
                    // positionView must exist whenever there is no seek bar, because the next tick
                    // is posted on it.
                    radio.positionView.postDelayed(radio.progressRunnable, 1000);
                }
            }
        }
    }
}
