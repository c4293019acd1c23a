/*
 * Meant to be posted to the UI thread when track info cannot be fetched; removeDialog both
 * dismisses dialog 3 and discards it, so the next showDialog(3) builds it again through
 * onCreateDialog.
 */
package com.mivorio.dev283381.app341671;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a long toast.
 */
final class Radio123561TrackInfoErrorRunnable
    implements Runnable
{

    Radio123561TrackInfoErrorRunnable(Radio123561 activity)
    {
        radio = activity;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        Radio123561 activity = radio;
        Toast toast = Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG);
        toast.show();
    }

    final Radio123561 radio;
}
