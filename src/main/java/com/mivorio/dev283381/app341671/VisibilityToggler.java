/*
 * One blink step for Radio123561's current-time view: each run toggles its visibility and flips
 * trackInfoPending, which tracks the phase. Nothing happens while the view is null.
 */
package com.mivorio.dev283381.app341671;

import android.view.View;

final class VisibilityToggler
    implements Runnable
{

    VisibilityToggler(Radio123561 activity)
    {
        radio = activity;
    }

    @Override
    public final void run()
    {
        if(radio.timeCurrentView != null)
        {
            // INVISIBLE keeps the view's layout space, so nothing shifts as it blinks.
            if(radio.trackInfoPending)
            {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else
            {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            // Two runs make one full blink: false hides the view and sets true, and true shows it
            // and sets false.
            radio.trackInfoPending = !radio.trackInfoPending;
        }
    }

    final Radio123561 radio;
}
