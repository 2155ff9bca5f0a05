package com.a.a.rpc;

/**
 * Told once the connection set up by RemoteService.setCallback has finished; 0 means connected.
 */
public interface ServiceCallback {

    void onSetupFinished(int responseCode);
}
