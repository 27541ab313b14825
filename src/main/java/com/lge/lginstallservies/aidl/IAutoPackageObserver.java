/*
 * Receives the install service's result callbacks in this process. A subclass of Stub implements
 * packageInstalled, and its binder is what IAutoPackageManager's Proxy sends as the observer.
 * Incoming transactions reach onTransact, which checks the token and unpacks the call.
 */
package com.lge.lginstallservies.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback of the device's install service when a package is installed. The Stub side receives
 * the call.
 */
public interface IAutoPackageObserver extends IInterface {
    public abstract void packageInstalled(String command, String packageName, int version, int returnCode) throws RemoteException;

    public static abstract class Stub extends Binder implements IAutoPackageObserver {
        private static final String DESCRIPTOR = "com.lge.lginstallservies.aidl.IAutoPackageObserver";
        static final int TRANSACTION_packageInstalled = 1;

        public Stub() {
            // Registers this object under the descriptor, so a lookup in this process finds it
            // without a proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_packageInstalled:
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are read in the order the service writes them: two strings, then
                    // version and return code; nothing is written to the reply.
                    packageInstalled(data.readString(), data.readString(), data.readInt(), data.readInt());
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
