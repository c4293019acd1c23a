/*
 * Shows or hides Radio123547's current time view on each run and flips blinkVisible, so repeated
 * posts make it blink; it does nothing while the view is null.
 */
package com.mivorio.dev283381.app341671;

import android.view.View;

final class SecondBlinkRunnable implements Runnable {
   final Radio123547 radio;

   SecondBlinkRunnable(Radio123547 radio) {
      this.radio = radio;
   }

   @Override
   public final void run() {
      if(this.radio.currentTimeView != null) {
         if(this.radio.blinkVisible) {
            this.radio.currentTimeView.setVisibility(View.VISIBLE);
         } else {
            // INVISIBLE hides the view but keeps its layout space.
            this.radio.currentTimeView.setVisibility(View.INVISIBLE);
         }

         // Flipping after the change means the next run applies the opposite visibility.
         this.radio.blinkVisible = !this.radio.blinkVisible;
      }
   }
}
