package com.mivorio.dev283381.app341671;

import android.content.DialogInterface;

// Referenced classes of package com.mivorio.dev283381.app341671:
//            Radio123550

final class LoadingCancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    LoadingCancelListener(Radio123550 radio)
    {
        this.radio = radio;
    }

    /**
     * Cancelling only clears showingTrackInfo. This listener does not cancel any running track info
     * task.
     */
    public final void onCancel(DialogInterface dialoginterface)
    {
        radio.showingTrackInfo = false;
    }

    final Radio123550 radio;
}
