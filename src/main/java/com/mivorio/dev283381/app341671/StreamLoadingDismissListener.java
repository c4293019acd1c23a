package com.mivorio.dev283381.app341671;

import android.content.DialogInterface;

// Referenced classes of package com.mivorio.dev283381.app341671:
//            Radio123551

final class StreamLoadingDismissListener
    implements android.content.DialogInterface.OnClickListener
{

    StreamLoadingDismissListener(Radio123551 radio123551)
    {
        radio = radio123551;
    }

    /**
     * Any button, whatever i is, clears showingTrackInfo. The dialog itself is not touched here.
     */
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        radio.showingTrackInfo = false;
    }

    final Radio123551 radio;
}
