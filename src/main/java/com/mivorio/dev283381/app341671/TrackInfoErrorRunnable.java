package com.mivorio.dev283381.app341671;

import android.widget.Toast;

// Referenced classes of package com.mivorio.dev283381.app341671:
//            Radio123550

final class TrackInfoErrorRunnable
    implements Runnable
{

    TrackInfoErrorRunnable(Radio123550 radio)
    {
        this.radio = radio;
    }

    public final void run()
    {
        radio.removeDialog(3);
        // The info fields and trackInfoShown are left untouched.
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Radio123550 radio;
}
