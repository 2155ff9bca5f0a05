package com.a.a.rpc;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;

/**
 * RemoteService that hands on to the Play install-referrer client.
 */
public final class InstallReferrerService extends RemoteService {
    private final InstallReferrerClient client;

    public InstallReferrerService(Context context) {
        client = InstallReferrerClient.newBuilder(context).build();
    }

    @Override
    public SessionDetails getSession() throws RemoteException {
        Bundle bundle = new Bundle();
        bundle.putString("install_referrer", client.getInstallReferrer().getInstallReferrer());
        return new SessionDetails(bundle);
    }

    @Override
    public void setCallback(final ServiceCallback callback) {
        client.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                callback.onSetupFinished(responseCode);
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }

    @Override
    public void disconnect() {
        client.endConnection();
    }
}
