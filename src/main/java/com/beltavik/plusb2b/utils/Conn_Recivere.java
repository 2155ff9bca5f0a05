/*
 * Receives connectivity broadcasts and stores whether the active network is connected or
 * connecting in the static AppUtils.isNetworkConnected flag. It then hands control to
 * SplashActivity.navigateToLogin. Every reader of that flag sees the result of the last broadcast.
 */
package com.beltavik.plusb2b.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.beltavik.plusb2b.activities.SplashActivity;

/**
 * Connectivity broadcasts (CONNECTIVITY_ACTION, below API 27): sets the network flag from the
 * active network, then calls navigateToLogin, as NetworkStateCallback does.
 */
public class Conn_Recivere extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network, meaning no network at all, leaves the flag false. A network that
        // is still connecting already counts as connected.
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        // The flag is set before navigateToLogin runs, so that call can read the new value.
        AppUtils.isNetworkConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        SplashActivity.navigateToLogin();
    }
}
