package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Google Analytics' CampaignTrackingReceiver (play-services-analytics), the receiver of
 * the install-referrer (campaign) broadcast. No served version of that library works beside
 * Firebase, and it is an ad-attribution service: this stand-in accepts the referrer broadcast and
 * does nothing more.
 */
public class CampaignTrackingReceiver extends BroadcastReceiver {

    /**
     * Google Analytics' receiver stores the referrer's campaign; here nothing is kept.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
