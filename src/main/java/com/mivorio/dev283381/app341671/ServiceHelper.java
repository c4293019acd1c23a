/*
 * Sets up network preferences with the application context, then starts AudioCacheService with its
 * START action.
 */
package com.mivorio.dev283381.app341671;

import android.content.Context;
import android.content.Intent;

/** Starts the app's long-lived services when a screen is created. */
final class ServiceHelper {
    private ServiceHelper() {
    }

    static void init(Context context) {
        NetworkPrefs.init(context.getApplicationContext());
        // Starting a service that is already running delivers another intent to it instead of
        // creating a second instance.
        context.startService(new Intent("com.mivorio.dev283381.app341671.AudioCache.action.START", null,
                context, AudioCacheService.class));
    }
}
