/*
 * Binder client for a remote service that exposes one call returning a string. asInterface returns
 * a same-process implementation when the binder offers one. Otherwise it wraps the binder in a
 * proxy, which marshals getIdentifier into a Parcel transaction with code 1 and reads the string
 * back from the reply.
 */
package device.identity2;

import android.os.Binder;

public interface IdentifierInterface extends android.os.IInterface {

	abstract class IdentifierStub extends Binder implements IdentifierInterface {

		public static IdentifierInterface asInterface(android.os.IBinder obj) {
			if (obj == null) {
				return null;
			}
			android.os.IInterface iInterface = obj.queryLocalInterface("");
			if (iInterface != null && iInterface instanceof IdentifierInterface) {
				return (IdentifierInterface) iInterface;
			}
			// The proxy needs remote set before any call, because both asBinder and getIdentifier
			// use it directly.
			IdentifierProxy proxy = new IdentifierProxy();
			proxy.remote = obj;
			return proxy;
		}

		public static class IdentifierProxy implements IdentifierInterface {
			public android.os.IBinder remote;

			@Override
			public final android.os.IBinder asBinder() {
				return this.remote;
			}

			@Override
			public final java.lang.String getIdentifier() throws android.os.RemoteException {
				android.os.Parcel data = android.os.Parcel.obtain();
				android.os.Parcel reply = android.os.Parcel.obtain();
				try {
					data.writeInterfaceToken("");
					this.remote.transact(1, data, reply, 0);
					reply.readException();
					return reply.readString();
				} finally {
					// Both parcels are recycled in finally, so they return to the pool even when
					// transact or readException throws.
					reply.recycle();
					data.recycle();
				}
			}
		}

	}

	java.lang.String getIdentifier() throws android.os.RemoteException;
}
