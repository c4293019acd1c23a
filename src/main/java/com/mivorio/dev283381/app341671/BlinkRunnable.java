/*
 * Shows or hides the owner's time text on each run and flips blinkVisible, so posting it
 * repeatedly makes the text blink; it does nothing while the view is null.
 */
package com.mivorio.dev283381.app341671;

import android.view.View;

final class BlinkRunnable implements Runnable {
   final Radio123546 radio;

   BlinkRunnable(Radio123546 radio) {
      this.radio = radio;
   }

   @Override
   public final void run() {
      if(this.radio.timeTextView != null) {
         if(this.radio.blinkVisible) {
            this.radio.timeTextView.setVisibility(View.VISIBLE);
         } else {
            // INVISIBLE hides the view but keeps its layout space.
            this.radio.timeTextView.setVisibility(View.INVISIBLE);
         }

         // Flipping after the change means the next run applies the opposite visibility.
         this.radio.blinkVisible = !this.radio.blinkVisible;
      }
   }
}
