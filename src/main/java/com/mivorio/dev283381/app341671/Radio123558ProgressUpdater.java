/*
 * Reads the position once per run and uses that one value for both the seek bar and the time text,
 * formatted by Radio123558.formatPosition.
 */
package com.mivorio.dev283381.app341671;

/**
 * Shows the player's position on Radio123558's seek bar and time, and runs again a second later
 * while playing; -1, no position, shows as "0:00".
 */
final class Radio123558ProgressUpdater implements Runnable {
   final Radio123558 radio;

   Radio123558ProgressUpdater(Radio123558 radio) {
      this.radio = radio;
   }

   @Override
   public final void run() {
      if(this.radio.audioService != null) {
         int position = this.radio.audioService.getPosition();
         if(this.radio.seekBar != null) {
            this.radio.seekBar.setProgress(position);
         }

         Radio123558.showCurrentTime(this.radio, position != -1 ? Radio123558.formatPosition(position) : "0:00");
         // Rescheduling posts through timeCurrentView, so without that view the updates stop after
         // one run, even while playing.
         if(this.radio.audioService.isPlaying() && this.radio.timeCurrentView != null) {
            this.radio.timeCurrentView.postDelayed(this.radio.progressUpdater, 1000L);
         }
      }
   }
}
