/*
 * Holds a context, a connectivity manager and a network callback so that stop can unregister the
 * callback.
 */
package com.beltavik.plusb2b.utils;

import android.content.Context;
import android.net.ConnectivityManager;

public class NetworkMonitor {
    public ConnectivityManager connectivityManager;
    public ConnectivityManager.NetworkCallback networkCallback = null;
    public Context context;

    public NetworkMonitor(Context context) {
        this.context = context;
    }

    public final void stop() {
        // Without a registered callback, stop does nothing and AppUtils.isNetworkConnected keeps
        // its current value.
        if (this.networkCallback != null) {
            this.connectivityManager.unregisterNetworkCallback(this.networkCallback);
            AppUtils.isNetworkConnected = false;
        }
    }
}
