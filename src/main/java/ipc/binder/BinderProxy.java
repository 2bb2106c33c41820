/*
 * Wraps a raw IBinder, sends a request Parcel with a transaction code and returns the reply
 * Parcel. Exceptions written by the remote side are rethrown here. The request Parcel is recycled
 * on every path, so callers must not reuse it. The returned reply belongs to the caller.
 */
package ipc.binder;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder 代理：把调用直接转发给持有的 IBinder。
 */
public final class BinderProxy implements BinderInterface, IInterface {
    public final IBinder binder;

    public BinderProxy(IBinder iBinder) {
        this.binder = iBinder;
    }

    @Override
    public IBinder asBinder() {
        return this.binder;
    }

    /**
     * 发送事务并返回回复 Parcel；请求 Parcel 总会被回收。
     */
    public Parcel transact(Parcel parcel, int code) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.binder.transact(code, parcel, reply, 0);
            // Rethrows an exception the remote side wrote into the reply; a RuntimeException path
            // recycles the reply first.
            reply.readException();
            return reply;
        } catch (RuntimeException runtimeException) {
            reply.recycle();
            throw runtimeException;
        } finally {
            parcel.recycle();
        }
    }
}
