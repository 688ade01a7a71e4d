/*
 * Defines a Binder interface with three remote calls: startMonitoring, setStartKillApps and
 * isIdle. Stub is the service side, and its onTransact checks the interface token of each incoming
 * Parcel, runs the matching abstract method and writes the reply. Proxy is the client side, and
 * each of its methods writes the same token and arguments, sends transaction code 1, 2 or 3
 * through the remote IBinder, then reads back the exception status and any result. Both sides must
 * agree on these code numbers and on the order of values in every Parcel.
 */
package com.selratra.cleanmaster;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBatteryService extends IInterface {

    public static abstract class Stub extends Binder implements IBatteryService {

        /**
         * Registering this object under the descriptor lets queryLocalInterface find it for
         * callers in the same process.
         */
        public Stub() {
            attachInterface(this, "com.selratra.cleanmaster.IBatteryService");
        }

        /**
         * Returns the Stub itself when the binder lives in this process, so calls skip
         * marshalling; otherwise the binder is wrapped in a Proxy. A null binder gives null.
         */
        public static IBatteryService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("com.selratra.cleanmaster.IBatteryService");
            if (localInterface != null && (localInterface instanceof IBatteryService)) {
                return (IBatteryService) localInterface;
            } else {
                return new Proxy(binder);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Returning true tells Binder the call was handled; codes this interface does not know
         * fall through to Binder's own handling.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                default:
                    return super.onTransact(code, data, reply, flags);

                // Answers a descriptor query with the interface name, so a caller can check what
                // it is bound to.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.selratra.cleanmaster.IBatteryService");
                    break;

                case 1:
                    // enforceInterface throws SecurityException when the token the Proxy wrote
                    // first does not match, so a client of another interface never reaches the
                    // method.
                    data.enforceInterface("com.selratra.cleanmaster.IBatteryService");
                    startMonitoring();
                    // The no-exception marker must come before any return value, because Proxy
                    // calls readException first and reads the payload after it.
                    reply.writeNoException();
                    break;

                case 2:
                    data.enforceInterface("com.selratra.cleanmaster.IBatteryService");
                    setStartKillApps(data.readString());
                    reply.writeNoException();
                    break;

                case 3:
                    data.enforceInterface("com.selratra.cleanmaster.IBatteryService");
                    boolean result = isIdle();
                    reply.writeNoException();
                    // The boolean travels as an int, 1 for true and 0 for false; Proxy treats any
                    // non-zero value as true.
                    reply.writeInt(result ? 1 : 0);
                    break;
            }
            return true;
        }

        /**
         * Parcels come from the pool and are recycled in finally, even when transact or
         * readException throws.
         */
        private static class Proxy implements IBatteryService {

            public void startMonitoring() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.selratra.cleanmaster.IBatteryService");
                    // Flags 0 makes this a blocking two-way call, so reply is filled by the time
                    // transact returns.
                    remote.transact(1, data, reply, 0);
                    // Rethrows, on the caller's thread, an exception the service wrote into the
                    // reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void setStartKillApps(String firstAppPackage) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.selratra.cleanmaster.IBatteryService");
                    // The string goes after the token, in the same order the Stub reads it back.
                    data.writeString(firstAppPackage);
                    remote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean isIdle() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                try {
                    data.writeInterfaceToken("com.selratra.cleanmaster.IBatteryService");
                    remote.transact(3, data, reply, 0);
                    reply.readException();
                    result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            private IBinder remote;

            Proxy(IBinder ibinder) {
                remote = ibinder;
            }

            public IBinder asBinder() {
                return remote;
            }
        }

    }


    public abstract void startMonitoring() throws RemoteException;

    public abstract void setStartKillApps(String firstAppPackage) throws RemoteException;

    public abstract boolean isIdle() throws RemoteException;
}
