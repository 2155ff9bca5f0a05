package com.a.a.rpc;

import android.os.Bundle;

/**
 * What RemoteService.getSession returns: the referrer values under their service keys, e.g.
 * "install_referrer".
 */
public final class SessionDetails {
    public final Bundle bundle;

    public SessionDetails(Bundle bundle) {
        this.bundle = bundle;
    }
}
