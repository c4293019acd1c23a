/*
 * Copies the playback position into the seek bar and the current time label. While the service is
 * playing it posts activity.progressRunnable again after 1000 ms, so the loop ends by itself once
 * playback stops or pauses.
 */
package com.mivorio.dev283381.app341671;

final class ProgressRunnable implements Runnable {
    final Radio123554 activity;

    ProgressRunnable(Radio123554 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // With no service there is no position to show, and nothing is reposted.
        if (activity.audioService == null) {
            return;
        }

        if (activity.seekBar != null) {
            int position = activity.audioService.getPosition();
            // A position of -1 is shown as "0:00", while the seek bar is still given -1.
            if (position != -1) {
                activity.seekBar.setProgress(position);
                activity.setCurrentTime(TimeFormatter.format(position));
            } else {
                activity.seekBar.setProgress(position);
                activity.setCurrentTime("0:00");
            }

            if (activity.audioService.isPlaying()) {
                activity.seekBar.postDelayed(activity.progressRunnable, 1000L);
            }
        } else {
            // With no seek bar, the current time view carries the repost instead.
            int position = activity.audioService.getPosition();
            if (position != -1) {
                activity.setCurrentTime(TimeFormatter.format(position));
            } else {
                activity.setCurrentTime("0:00");
            }

            if (activity.audioService.isPlaying()) {
                activity.currentTimeView.postDelayed(activity.progressRunnable, 1000L);
            }
        }
    }
}
