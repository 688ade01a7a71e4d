package com.connect.remote.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in for the outside connection client's callback binder interface (its own AIDL is not
 * available here). The app only keeps the callback it is given, so it carries no method: only the
 * interface token travels.
 */
public interface IConnectCallback extends IInterface {

    public static abstract class Stub extends Binder implements IConnectCallback {

        static final String DESCRIPTOR = "com.connect.remote.aidl.IConnectCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IConnectCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iinterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iinterface != null && (iinterface instanceof IConnectCallback)) {
                return (IConnectCallback) iinterface;
            } else {
                return new Proxy(binder);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IConnectCallback {

            private IBinder remote;

            Proxy(IBinder ibinder) {
                remote = ibinder;
            }

            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
