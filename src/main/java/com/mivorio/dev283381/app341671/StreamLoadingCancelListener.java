package com.mivorio.dev283381.app341671;

import android.content.DialogInterface;

// Referenced classes of package com.mivorio.dev283381.app341671:
//            Radio123551

final class StreamLoadingCancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    StreamLoadingCancelListener(Radio123551 radio123551)
    {
        radio = radio123551;
    }

    /**
     * Cancelling only clears showingTrackInfo. Any running track info task is not cancelled by this
     * listener.
     */
    public final void onCancel(DialogInterface dialoginterface)
    {
        radio.showingTrackInfo = false;
    }

    final Radio123551 radio;
}
