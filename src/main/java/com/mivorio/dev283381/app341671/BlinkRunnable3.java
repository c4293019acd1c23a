/*
 * Blinks the radio's time view by toggling its visibility on each run. The shared extraFlag holds
 * the current phase, and nothing happens while timeCurrentView is null.
 */
package com.mivorio.dev283381.app341671;

import android.view.View;

final class BlinkRunnable3
    implements Runnable
{

    BlinkRunnable3(Radio123551 radio)
    {
        this.radio = radio;
    }

    public final void run()
    {
        if(radio.timeCurrentView != null){
        
	        if(radio.extraFlag)
	        	radio.timeCurrentView.setVisibility(View.VISIBLE);
	        else
	        	radio.timeCurrentView.setVisibility(View.INVISIBLE);
	        // Flipped after applying, so true makes the view visible now and invisible on the next
	        // run.
	        radio.extraFlag = !radio.extraFlag;
        }
    }

    final Radio123551 radio;
}
