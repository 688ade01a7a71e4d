/*
 * Marshals nine connection-service calls the way AIDL-generated code does. Stub.onTransact checks
 * the interface token, unpacks the arguments, calls the abstract method and writes the exception
 * header before any result. Proxy writes the token, sends by code and reads the header before the
 * result. asInterface returns a local binder as is, so callers in the same process skip parcels.
 */
package com.connect.remote.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in for the outside connection client's service binder interface (its own AIDL is not
 * available here): the calls the app's ServerService answers, marshalled the way AIDL does, so
 * that a client in another process reaches them through asInterface's proxy.
 */
public interface IConnectService extends IInterface {

    public static abstract class Stub extends Binder implements IConnectService {

        static final String DESCRIPTOR = "com.connect.remote.aidl.IConnectService";
        static final int REGISTER_CALLBACK = 1;
        static final int GET_PORT = 2;
        static final int GET_INFO = 3;
        static final int IS_STARTED = 4;
        static final int SET_PORT = 5;
        static final int STOP = 6;
        static final int START = 7;
        static final int GET_VERSION = 8;
        static final int IS_PAUSED = 9;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IConnectService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iinterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iinterface != null && (iinterface instanceof IConnectService)) {
                return (IConnectService) iinterface;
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
            if (code < REGISTER_CALLBACK || code > IS_PAUSED) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case REGISTER_CALLBACK:
                    registerCallback(IConnectCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    break;
                case GET_PORT:
                    int port = getPort();
                    reply.writeNoException();
                    reply.writeInt(port);
                    break;
                case GET_INFO:
                    String info = getInfo();
                    reply.writeNoException();
                    reply.writeString(info);
                    break;
                case IS_STARTED:
                    boolean started = isStarted();
                    reply.writeNoException();
                    reply.writeInt(started ? 1 : 0);
                    break;
                case SET_PORT:
                    setPort(data.readInt());
                    reply.writeNoException();
                    break;
                case STOP:
                    stop();
                    reply.writeNoException();
                    break;
                case START:
                    start();
                    reply.writeNoException();
                    break;
                case GET_VERSION:
                    String version = getVersion();
                    reply.writeNoException();
                    reply.writeString(version);
                    break;
                case IS_PAUSED:
                    boolean paused = isPaused();
                    reply.writeNoException();
                    reply.writeInt(paused ? 1 : 0);
                    break;
            }
            return true;
        }

        private static class Proxy implements IConnectService {

            private IBinder remote;

            Proxy(IBinder ibinder) {
                remote = ibinder;
            }

            public IBinder asBinder() {
                return remote;
            }

            private static Parcel request() {
                Parcel parcel = Parcel.obtain();
                parcel.writeInterfaceToken(DESCRIPTOR);
                return parcel;
            }

            /** Sends the request and recycles it; the caller reads and recycles the reply. */
            private Parcel call(int code, Parcel parcel) throws RemoteException {
                Parcel parcel1 = Parcel.obtain();
                try {
                    remote.transact(code, parcel, parcel1, 0);
                    parcel1.readException();
                    return parcel1;
                } catch (RemoteException | RuntimeException e) {
                    parcel1.recycle();
                    throw e;
                } finally {
                    parcel.recycle();
                }
            }

            public void registerCallback(IConnectCallback callback) throws RemoteException {
                Parcel parcel = request();
                parcel.writeStrongBinder(callback != null ? callback.asBinder() : null);
                call(REGISTER_CALLBACK, parcel).recycle();
            }

            public int getPort() throws RemoteException {
                return readInt(GET_PORT);
            }

            public String getInfo() throws RemoteException {
                return readString(GET_INFO);
            }

            public boolean isStarted() throws RemoteException {
                return readBoolean(IS_STARTED);
            }

            public void setPort(int port) throws RemoteException {
                Parcel parcel = request();
                parcel.writeInt(port);
                call(SET_PORT, parcel).recycle();
            }

            public void stop() throws RemoteException {
                call(STOP, request()).recycle();
            }

            public void start() throws RemoteException {
                call(START, request()).recycle();
            }

            public String getVersion() throws RemoteException {
                return readString(GET_VERSION);
            }

            public boolean isPaused() throws RemoteException {
                return readBoolean(IS_PAUSED);
            }

            private String readString(int code) throws RemoteException {
                Parcel reply = call(code, request());
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            private boolean readBoolean(int code) throws RemoteException {
                return readInt(code) != 0;
            }

            private int readInt(int code) throws RemoteException {
                Parcel reply = call(code, request());
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }
        }
    }

    public abstract void registerCallback(IConnectCallback callback) throws RemoteException;

    public abstract int getPort() throws RemoteException;

    public abstract String getInfo() throws RemoteException;

    public abstract boolean isStarted() throws RemoteException;

    public abstract void setPort(int port) throws RemoteException;

    public abstract void stop() throws RemoteException;

    public abstract void start() throws RemoteException;

    public abstract String getVersion() throws RemoteException;

    public abstract boolean isPaused() throws RemoteException;
}
