/*
 * Looks up a drawable's resource id by its name in the app's own package, at run time.
 */
package com.mivorio.dev283381.app341671;

import android.content.Context;

/** Finds a drawable of the app by its name. */
final class ThemeHelper {
    /** 0 when there is no such drawable. */
    int getResourceId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
