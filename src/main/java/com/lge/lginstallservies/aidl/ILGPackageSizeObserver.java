/*
 * Binder IPC contract through which a remote party reports package size statistics to this
 * process. The receiving side extends Stub and implements onGetStatsCompleted. A caller that holds
 * only an IBinder wraps it with asInterface. Proxy writes a 1/0 presence flag, the optional
 * PackageStats and a success flag into a Parcel and sends it one-way. Stub.onTransact reads the
 * fields back in that same order. Both sides must share DESCRIPTOR and the transaction code.
 */
package com.lge.lginstallservies.aidl;

import android.content.pm.PackageStats;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILGPackageSizeObserver extends IInterface {
    public abstract void onGetStatsCompleted(PackageStats stats, boolean succeeded) throws RemoteException;

    public static abstract class Stub extends Binder implements ILGPackageSizeObserver {
        private static final String DESCRIPTOR = "com.lge.lginstallservies.aidl.ILGPackageSizeObserver";
        static final int TRANSACTION_onGetStatsCompleted = 1;

        private static class Proxy implements ILGPackageSizeObserver {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            /**
             * Parcel layout is interface token, presence int, stats body (only when present), then
             * the succeeded int. onTransact reads it in exactly this order, so reordering either
             * side corrupts the call.
             */
            public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (pStats != null) {
                        _data.writeInt(1);
                        pStats.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(succeeded ? 1 : 0);
                    // one-way call: no reply parcel
                    this.mRemote.transact(TRANSACTION_onGetStatsCompleted, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the Parcel to the pool even when transact
                    // throws RemoteException.
                    _data.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder from this process returns the local Stub itself, so
         * no parceling happens. Any other binder is wrapped in a Proxy.
         */
        public static ILGPackageSizeObserver asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof ILGPackageSizeObserver)) {
                return new Proxy(obj);
            }
            return (ILGPackageSizeObserver) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            PackageStats _arg0;
            switch (code) {
                case TRANSACTION_onGetStatsCompleted:
                    // Rejects parcels whose interface token differs from DESCRIPTOR before any
                    // field is read.
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        _arg0 = PackageStats.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // The second readInt is the succeeded flag and must come after the stats body.
                    // For example, ints 0 then 1 mean null stats with success true.
                    onGetStatsCompleted(_arg0, data.readInt() != 0);
                    return true;
                // Answers the standard descriptor query by writing DESCRIPTOR into the reply.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
