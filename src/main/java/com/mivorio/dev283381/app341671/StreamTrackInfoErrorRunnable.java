package com.mivorio.dev283381.app341671;

import android.widget.Toast;

// Referenced classes of package com.mivorio.dev283381.app341671:
//            Radio123551

final class StreamTrackInfoErrorRunnable
    implements Runnable
{

    StreamTrackInfoErrorRunnable(Radio123551 radio123551)
    {
        radio = radio123551;
    }

    public final void run()
    {
        radio.removeDialog(3);
        // The info fields and trackInfoShown stay as they were.
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Radio123551 radio;
}
