package com.mivorio.dev283381.app341671;

/**
 * Each run applies blinkVisible to the time view and then flips it, so reposting the runnable
 * makes the view blink.
 */
final class SecondBlinkRunnable implements Runnable {
   final Radio123547 radio;

   SecondBlinkRunnable(Radio123547 radio) {
      this.radio = radio;
   }

   @Override
   public final void run() {
      if(this.radio.currentTimeView != null) {
         if(this.radio.blinkVisible) {
            this.radio.currentTimeView.setVisibility(0);
         } else {
            // 4 is View.INVISIBLE, which hides the view but keeps its layout space.
            this.radio.currentTimeView.setVisibility(4);
         }

         Radio123547 owner = this.radio;
         boolean wasVisible = this.radio.blinkVisible;
         boolean nowVisible = false;
         if(!wasVisible) {
            nowVisible = true;
         }

         owner.blinkVisible = nowVisible;
      }
   }
}
