/*
 * Client side of a Binder interface that asks a remote service whether an identifier is supported
 * and fetches it. asInterface returns the in-process implementation when the binder has one;
 * otherwise it wraps the binder in Proxy2, which turns each call into a Parcel transaction. Code 1
 * fetches the identifier and code 2 asks about support, so these must match the service's
 * numbering.
 */
package device.identity2;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface OpenDeviceIdentifierService extends IInterface {

    boolean isSupported() throws RemoteException;

    String getOaid() throws RemoteException;

    abstract class Stub extends Binder implements OpenDeviceIdentifierService {

        public static OpenDeviceIdentifierService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // This descriptor must equal the interface token that each proxy call writes.
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof OpenDeviceIdentifierService)) {
                Proxy2 proxy = new Proxy2();
                proxy.remote = iBinder;
                return proxy;
            }
            return (OpenDeviceIdentifierService) queryLocalInterface;
        }

        public static class Proxy2 implements OpenDeviceIdentifierService {
            public IBinder remote;

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final boolean isSupported() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
                    this.remote.transact(2, obtain, obtain2, 0);
                    // Rethrows any exception the remote side wrote into the reply, before a result
                    // is read.
                    obtain2.readException();
                    // The service answers with an int, and any nonzero value means supported.
                    return obtain2.readInt() != 0;
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact
                    // throws.
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public final String getOaid() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
                    this.remote.transact(1, obtain, obtain2, 0);
                    obtain2.readException();
                    return obtain2.readString();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }
    }
}
