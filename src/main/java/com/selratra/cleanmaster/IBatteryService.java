package com.selratra.cleanmaster;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBatteryService extends IInterface {

    public static abstract class Stub extends Binder implements IBatteryService {

        public Stub() {
            attachInterface(this, "com.selratra.cleanmaster.IBatteryService");
        }

        public static IBatteryService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            android.os.IInterface iinterface = binder.queryLocalInterface("com.selratra.cleanmaster.IBatteryService");
            if (iinterface != null && (iinterface instanceof IBatteryService)) {
                return (IBatteryService) iinterface;
            } else {
                return new Proxy(binder);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int i, Parcel parcel, Parcel parcel1, int j)
                throws RemoteException {
            switch (i) {
                default:
                    return super.onTransact(i, parcel, parcel1, j);

                case 1598968902:
                    parcel1.writeString("com.selratra.cleanmaster.IBatteryService");
                    break;

                case 1: // '\001'
                    parcel.enforceInterface("com.selratra.cleanmaster.IBatteryService");
                    startMonitoring();
                    parcel1.writeNoException();
                    break;

                case 2: // '\002'
                    parcel.enforceInterface("com.selratra.cleanmaster.IBatteryService");
                    setProfile(parcel.readString());
                    parcel1.writeNoException();
                    break;

                case 3: // '\003'
                    parcel.enforceInterface("com.selratra.cleanmaster.IBatteryService");
                    boolean flag1 = isCharging();
                    parcel1.writeNoException();
                    parcel1.writeInt(flag1 ? 1 : 0);
                    break;
            }
            return true;
        }

        private static class Proxy implements IBatteryService {

            public void startMonitoring() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.selratra.cleanmaster.IBatteryService");
                    remote.transact(1, parcel, parcel1, 0);
                    parcel1.readException();
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
                return;
            }

            public void setProfile(String s) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.selratra.cleanmaster.IBatteryService");
                    parcel.writeString(s);
                    remote.transact(2, parcel, parcel1, 0);
                    parcel1.readException();
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
                return;
            }

            public boolean isCharging() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                boolean flag;
                try {
                    boolean flag1;
                    parcel.writeInterfaceToken("com.selratra.cleanmaster.IBatteryService");
                    remote.transact(3, parcel, parcel1, 0);
                    parcel1.readException();
                    flag1 = false;
                    int i = parcel1.readInt();
                    if (i != 0) {
                        flag1 = true;
                    }
                    flag = flag1;
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
                return flag;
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

    public abstract void setProfile(String s) throws RemoteException;

    public abstract boolean isCharging() throws RemoteException;
}
