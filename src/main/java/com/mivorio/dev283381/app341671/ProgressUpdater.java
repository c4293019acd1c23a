/*
 * Updates the owner's seek bar and time text from the playback position and, while playing,
 * reposts itself every 1000 ms through the seek bar or the time view. Once playback stops the
 * chain ends, and it has to be posted again to resume.
 */
package com.mivorio.dev283381.app341671;

final class ProgressUpdater implements Runnable {
   final Radio123546 radio;

   ProgressUpdater(Radio123546 radio) {
      this.radio = radio;
   }

   @Override
   public final void run() {
      if(this.radio.audioService != null) {
         if(this.radio.seekBar != null) {
            int position = this.radio.audioService.getPosition();
            // A position of -1 still goes to the seek bar as is, while the text shows "0:00".
            if(position != -1) {
               this.radio.seekBar.setProgress(position);
               this.radio.setTimeText(TimeFormatter.format(position));
            } else {
               this.radio.seekBar.setProgress(position);
               this.radio.setTimeText("0:00");
            }

            if(this.radio.audioService.isPlaying()) {
               // The repost goes through the seek bar's own message queue; the delay is one
               // second.
               this.radio.seekBar.postDelayed(this.radio.progressUpdater, 1000L);
            }
         } else {
            // Without a seek bar, only the time text is updated, and timeTextView carries the
            // repost, so it must be set whenever playback is running.
            int position = this.radio.audioService.getPosition();
            if(position != -1) {
               this.radio.setTimeText(TimeFormatter.format(position));
            } else {
               this.radio.setTimeText("0:00");
            }

            if(this.radio.audioService.isPlaying()) {
               this.radio.timeTextView.postDelayed(this.radio.progressUpdater, 1000L);
            }
         }

      }
   }
}
