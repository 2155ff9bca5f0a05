package com.a.a.rpc;

import android.content.Context;
import android.os.RemoteException;

public abstract class RemoteService {

    /**
     * getSession is declared to throw RemoteException, so every caller must handle a failed remote
     * call.
     */
    public abstract SessionDetails getSession() throws RemoteException;

    public abstract void setCallback(ServiceCallback callback);

    public abstract void disconnect();

    public static final class Builder {
        public final Context context;

        private Builder(Context context) {
            this.context = context;
        }

        // The byte parameter only distinguishes this public constructor from the private one.
        public Builder(Context context, byte unused) {
            this(context);
        }
    }
}
