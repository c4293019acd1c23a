package com.mivorio.dev283381.app341671;

final class ProgressUpdateRunnable8 implements Runnable {
  final Radio123569 radio;

  ProgressUpdateRunnable8(Radio123569 radio1) {
    radio = radio1;
  }

  /**
   * Reposts itself every 1000 ms only while playing. Once playback stops, the loop ends until it
   * is posted again.
   */
  public final void run() {
    if (radio.audioService != null) {
      if (radio.seekBar != null) {
        int progress = radio.audioService.getPosition();
        // A position of -1 shows 0:00 as text, but the bar is still given -1.
        if (progress != -1) {
          //Update progress
          radio.seekBar.setProgress(progress);
          //Update time text
          String timeText = TimeFormatter.format(progress);
          radio.setCurrentTime(timeText);
        } else {
          //Update progress
          radio.seekBar.setProgress(progress);
          //Update time text
          radio.setCurrentTime("0:00");
        }
        //Run again in a sec if playing
        if (radio.audioService.isPlaying()) {
          radio.seekBar.postDelayed(radio.positionRunnable, 1000L);
        }
        //No seek bar, so just update cur time text
      } else {
        int elapsed = radio.audioService.getPosition();
        if (elapsed != -1) {
          String timeText = TimeFormatter.format(elapsed);
          //Update time text
          radio.setCurrentTime(timeText);
        } else {
          //Update time text
          radio.setCurrentTime("0:00");
        }
        //Run again in a sec if playing
        if (radio.audioService.isPlaying()) {
          // With no seek bar, the repost goes through timeCurrentView, so that view must be
          // non-null while playing.
          radio.timeCurrentView.postDelayed(radio.positionRunnable, 1000L);
        }
      }
    }
  }
}
