/*
 * Switches the current-time view between visible and invisible on each run: pendingUpdate true
 * shows it and false hides it, then the flag flips. Nothing happens while the view is null.
 */
package com.mivorio.dev283381.app341671;

import android.view.View;

final class ToggleVisibilityRunnable implements Runnable
{
	final Radio123548 radio;

	ToggleVisibilityRunnable(Radio123548 parentRadio)
    {
        radio = parentRadio;
    }
	
	@Override
	public final void run()
    {
		if (radio.timeCurrentView != null) {
			if (radio.pendingUpdate) {
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}

			radio.pendingUpdate = !radio.pendingUpdate;
		}
    }
}
