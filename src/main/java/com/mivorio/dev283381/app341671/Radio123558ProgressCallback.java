/*
 * Flips Radio123558's visibilityFlag after each change, so successive runs alternate between
 * VISIBLE and INVISIBLE; the flag stays put while timeCurrentView is null.
 */
package com.mivorio.dev283381.app341671;

import android.view.View;

/**
 * Run by Radio123558's ticker: shows and hides the current time in turn, so that it blinks.
 */
final class Radio123558ProgressCallback implements Runnable {
   final Radio123558 radio;

   Radio123558ProgressCallback(Radio123558 radio) {
      this.radio = radio;
   }

   @Override
   public final void run() {
      if(this.radio.timeCurrentView != null) {
         this.radio.timeCurrentView.setVisibility(this.radio.visibilityFlag ? View.VISIBLE : View.INVISIBLE);
         this.radio.visibilityFlag = !this.radio.visibilityFlag;
      }
   }
}
