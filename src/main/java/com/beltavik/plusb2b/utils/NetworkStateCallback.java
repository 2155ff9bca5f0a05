/*
 * Receives ConnectivityManager network events. Only onAvailable and onLost change state: they set
 * the static AppUtils.isNetworkConnected flag to true or false and then call
 * SplashActivity.navigateToLogin. The remaining overrides only call the base method and log under
 * the tag FLABS:, leaving the flag as it was.
 */
package com.beltavik.plusb2b.utils;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.util.Log;

import com.beltavik.plusb2b.activities.SplashActivity;

/**
 * Keeps AppUtils.isNetworkConnected in step with connectivity changes; other events are only
 * logged.
 */
public final class NetworkStateCallback extends ConnectivityManager.NetworkCallback {

    final NetworkMonitor monitor;

    /**
     * The monitor is stored as given.
     */
    public NetworkStateCallback(NetworkMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public final void onAvailable(Network network) {
        super.onAvailable(network);
        // The flag is set before navigateToLogin runs, so that call can read the new value.
        AppUtils.isNetworkConnected = true;
        SplashActivity.navigateToLogin();
        Log.d("FLABS:", "onAvailable");
    }

    @Override
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        super.onCapabilitiesChanged(network, networkCapabilities);
        Log.d("FLABS:", "onCapabilitiesChanged");
    }

    @Override
    public final void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
        super.onLinkPropertiesChanged(network, linkProperties);
        Log.d("FLABS:", "onLinkPropertiesChanged");
    }

    @Override
    public final void onLosing(Network network, int i) {
        super.onLosing(network, i);
        // A losing network is only logged; the flag stays true until onLost arrives.
        Log.d("FLABS:", "onLosing");
    }

    @Override
    public final void onLost(Network network) {
        super.onLost(network);
        // Loss calls the same navigation as availability; only the flag differs between the two
        // paths.
        AppUtils.isNetworkConnected = false;
        SplashActivity.navigateToLogin();
        Log.d("FLABS:", "onLost");
    }

    @Override
    public final void onUnavailable() {
        super.onUnavailable();
        // No network was found for a request, yet the flag keeps whatever value was last set.
        Log.d("FLABS:", "onUnavailable");
    }
}
