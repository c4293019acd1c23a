package com.mivorio.dev283381.app341671;

/**
 * Each run applies blinkVisible to the time view and then flips it, so reposting the runnable
 * makes the view blink.
 */
final class BlinkRunnable implements Runnable {
   final Radio123546 radio;

   BlinkRunnable(Radio123546 radio) {
      this.radio = radio;
   }

   @Override
   public final void run() {
      if(this.radio.timeTextView != null) {
         if(this.radio.blinkVisible) {
            this.radio.timeTextView.setVisibility(0);
         } else {
            // 4 is View.INVISIBLE, which hides the view but keeps its layout space.
            this.radio.timeTextView.setVisibility(4);
         }

         Radio123546 owner = this.radio;
         boolean wasVisible = this.radio.blinkVisible;
         boolean nowVisible = false;
         if(!wasVisible) {
            nowVisible = true;
         }

         owner.blinkVisible = nowVisible;
      }
   }
}
