/*
 * Binder client for a remote open-id service. asInterface returns a local implementation when the
 * binder has one for the fixed descriptor, and otherwise a proxy around the binder. getOpenId
 * writes the descriptor token, the two caller strings and a fixed type tag, sends transaction code
 * 1 and returns the string from the reply.
 */
package device.identity2;

import android.os.Binder;
import android.os.IInterface;

public interface OpenIdInterface extends IInterface {

	abstract class OpenIdStub extends Binder implements OpenIdInterface {

		public static OpenIdInterface asInterface(android.os.IBinder obj) {
			if (obj == null) {
				return null;
			}
			android.os.IInterface iInterface = obj.queryLocalInterface("com.heytap.openid.IOpenID");
			if (iInterface != null && iInterface instanceof OpenIdInterface) {
				return (OpenIdInterface) iInterface;
			}
			OpenIdProxy proxy = new OpenIdProxy();
			proxy.remote = obj;
			return proxy;
		}

		public static class OpenIdProxy implements OpenIdInterface {
			public android.os.IBinder remote;

			@Override
			public final android.os.IBinder asBinder() {
				return this.remote;
			}

			@Override
			public final java.lang.String getOpenId(java.lang.String str,
					java.lang.String str2) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.heytap.openid.IOpenID");
					_data.writeString(str);
					_data.writeString(str2);
					// The third string is always this constant, so callers choose only the first
					// two. The service reads the three strings in the order they are written here.
					_data.writeString("OUID");
					this.remote.transact(1, _data, _reply, 0);
					_reply.readException();
					return _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

		}

	}

	java.lang.String getOpenId(java.lang.String str, java.lang.String str2) throws android.os.RemoteException;
}
