/*
 * A static helper whose only shared state is a context, set by init and read by isAvailable.
 * States it cannot find out, such as a missing ConnectivityManager, also count as available.
 */
package com.mivorio.dev283381.app341671;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state for the cache. Until init is called there is nothing to ask, and the network
 * counts as available.
 */
final class NetworkPrefs {
    private static Context context;

    private NetworkPrefs() {
    }

    static void init(Context context) {
        // Keeps the application context, not the caller's, so an Activity passed in is not held
        // for the life of the process.
        NetworkPrefs.context = context.getApplicationContext();
    }

    /** False only when the ConnectivityManager has no connected active network */
    static boolean isAvailable() {
        if (context == null) {
            return true;
        }
        ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return true;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
