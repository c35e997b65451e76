/*
 * Client side of a Binder interface that reports the lowest and highest supported API version and
 * hands out a binder for a chosen version. Only the proxy is implemented. asInterface wraps a
 * remote binder in VRServiceProxy unless a local VRService is registered under the same
 * descriptor. Each call packs the interface token and any argument into a Parcel, waits for the
 * reply and unpacks one value.
 */
package app.mivelio;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface VRService
        extends IInterface
{
    public abstract IBinder getApi(int apiVersion)
            throws RemoteException;

    public abstract int getMaxApiVersion()
            throws RemoteException;

    public abstract int getMinApiVersion()
            throws RemoteException;

    public static abstract class VRServiceStub extends Binder
            implements VRService
    {
        /**
         * Returns null for a null binder, so callers must check the result before use.
         */
        public static VRService asInterface(IBinder binder)
        {
            if (binder == null)
                return null;
            IInterface localInterface = binder.queryLocalInterface("com.htc.vr.core.IVRService");
            if ((localInterface != null) && ((localInterface instanceof VRService)))
                return (VRService)localInterface;
            return new VRServiceProxy(binder);
        }

        /**
         * Uses codes 1, 2 and 3 for getMinApiVersion, getMaxApiVersion and getApi, and these must
         * match the receiving side.
         */
        private static class VRServiceProxy
                implements VRService
        {
            private IBinder remote;

            VRServiceProxy(IBinder binder)
            {
                this.remote = binder;
            }

            public IBinder asBinder()
            {
                return this.remote;
            }

            /**
             * Returns the raw binder for the requested version, which callers can wrap, for
             * example with VRServiceV1Stub.asInterface. The reply may carry null, and that is
             * returned as is.
             */
            public IBinder getApi(int apiVersion)
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.htc.vr.core.IVRService");
                    data.writeInt(apiVersion);
                    this.remote.transact(3, data, reply, 0);
                    reply.readException();
                    return reply.readStrongBinder();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int getMaxApiVersion()
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.htc.vr.core.IVRService");
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int getMinApiVersion()
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.htc.vr.core.IVRService");
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
