package com.mivorio.dev283381.app341671;

import android.content.DialogInterface;

// Referenced classes of package com.mivorio.dev283381.app341671:
//            Radio123550

final class LoadingDismissListener
    implements android.content.DialogInterface.OnClickListener
{

    LoadingDismissListener(Radio123550 radio)
    {
        this.radio = radio;
    }

    /**
     * Any button, whatever i is, clears showingTrackInfo. The dialog itself is not touched here.
     */
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        radio.showingTrackInfo = false;
    }

    final Radio123550 radio;
}
