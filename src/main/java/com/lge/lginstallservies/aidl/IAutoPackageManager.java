/*
 * Sends an install request to another process's install service over a binder. Callers get an
 * IAutoPackageManager from Stub.asInterface. A binder created in this process with the same
 * descriptor yields its own object, and any other binder is wrapped in Proxy. Proxy's
 * installPackageNotiOption writes the interface token and then each argument in a fixed order into
 * a parcel, transacts code 1, and waits for the reply to check for a remote exception. The
 * receiving side must read the arguments back in exactly that order.
 */
package com.lge.lginstallservies.aidl;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of the device's install service. The Proxy side sends the install call.
 */
public interface IAutoPackageManager extends IInterface {
    public abstract void installPackageNotiOption(String installerPackageName, Uri packageUri, int versionCode, IAutoPackageObserver observer, int flags, String packageName, boolean showNotification, boolean showUI) throws RemoteException;

    public static abstract class Stub extends Binder implements IAutoPackageManager {
        /**
         * Interface token written first in each request; a receiving Stub in AIDL form, like
         * IAutoPackageObserver's, checks it with enforceInterface before reading any argument, so
         * it must match the service's name exactly.
         */
        private static final String DESCRIPTOR = "com.lge.lginstallservies.aidl.IAutoPackageManager";
        /**
         * Code the remote side dispatches on; 1 equals Binder.FIRST_CALL_TRANSACTION, the first
         * code AIDL assigns.
         */
        static final int TRANSACTION_installPackageNotiOption = 1;

        private static class Proxy implements IAutoPackageManager {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public void installPackageNotiOption(String installerPackageName, Uri packageUri, int versionCode, IAutoPackageObserver observer, int flags, String packageName, boolean showNotification, boolean showUI) throws RemoteException {
                // Both parcels come from the pool and go back to it in the finally block, even
                // when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(installerPackageName);
                    // Same presence flag as the stats of ILGPackageSizeObserver, so that a null
                    // uri can cross the binder.
                    if (packageUri != null) {
                        _data.writeInt(1);
                        packageUri.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(versionCode);
                    // A null observer is sent as a null binder, so the service gets no callback
                    // object; otherwise the service can call the observer back through its binder.
                    _data.writeStrongBinder(observer != null ? observer.asBinder() : null);
                    _data.writeInt(flags);
                    _data.writeString(packageName);
                    // Booleans travel as ints, 1 for true and 0 for false.
                    _data.writeInt(showNotification ? 1 : 0);
                    _data.writeInt(showUI ? 1 : 0);
                    // Flags 0 makes the call two-way: transact returns only after the service has
                    // replied.
                    this.mRemote.transact(TRANSACTION_installPackageNotiOption, _data, _reply, 0);
                    // An exception the service wrote into the reply is rethrown here, in the
                    // caller's thread.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public static IAutoPackageManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // queryLocalInterface finds an object only for a binder attached in this process under
            // the same descriptor; any other binder needs a Proxy.
            if (iin == null || !(iin instanceof IAutoPackageManager)) {
                return new Proxy(obj);
            }
            return (IAutoPackageManager) iin;
        }
    }
}
