package com.mivorio.dev283381.app341671;

/**
 * Each run flips timeCurrentView between visible and invisible.
 */
final class RadioTwoVisibilityToggler
    implements Runnable
{

    RadioTwoVisibilityToggler(Radio123562 activity)
    {
        radio = activity;
    }

    @Override
    public final void run()
    {
        if(radio.timeCurrentView != null)
        {
            // INVISIBLE (4) keeps the view's layout space, so nothing shifts as it blinks.
            if(radio.trackInfoPending)
            {
                radio.timeCurrentView.setVisibility(0);
            } else
            {
                radio.timeCurrentView.setVisibility(4);
            }
            boolean flag;
            if(!radio.trackInfoPending)
                flag = true;
            else
                flag = false;
            radio.trackInfoPending = flag;
        }
    }

    final Radio123562 radio;
}
