/*
 * Binder interface through which a service returns a ParcelFileDescriptor, with Stub as the
 * service-side base and Proxy as the client-side caller. A client turns an IBinder into the
 * interface with asInterface, which returns the local object when the binder lives in the same
 * process and otherwise wraps it in a Proxy. Proxy writes the interface token and transaction code
 * 1. Stub.onTransact checks that token, calls makeSocketConnection and writes the result behind a
 * presence marker.
 */
package com.htc.vr.sdk.pluginkit;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

/**
 * Binder interface a plugin app's WVRPluginkitService returns: it hands out one end of a socket
 * for the native runtime to talk to the plugin.
 */
public interface IVRDeviceConnector
        extends IInterface
{
    public abstract ParcelFileDescriptor makeSocketConnection()
            throws RemoteException;

    public static abstract class Stub extends Binder
            implements IVRDeviceConnector
    {
        private static final String DESCRIPTOR = "com.htc.vr.sdk.pluginkit.IVRDeviceConnector";
        static final int TRANSACTION_makeSocketConnection = 1;

        public Stub()
        {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A matching local interface skips marshalling, so same-process
         * calls reach the Stub directly.
         */
        public static IVRDeviceConnector asInterface(IBinder binder)
        {
            if (binder == null)
                return null;
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if ((localInterface != null) && ((localInterface instanceof IVRDeviceConnector)))
                return (IVRDeviceConnector)localInterface;
            return new Proxy(binder);
        }

        public IBinder asBinder()
        {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            switch (code)
            {
                // INTERFACE_TRANSACTION is the framework's descriptor query, so callers can check
                // which interface this binder implements.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_makeSocketConnection:
                    // enforceInterface throws if the caller's token is not DESCRIPTOR, so a parcel
                    // meant for another interface never reaches makeSocketConnection.
                    data.enforceInterface(DESCRIPTOR);
                    ParcelFileDescriptor pfd = makeSocketConnection();
                    reply.writeNoException();
                    // A leading 1 or 0 marks whether a descriptor follows.
                    if (pfd != null)
                    {
                        reply.writeInt(1);
                        // Because this is a return value, PARCELABLE_WRITE_RETURN_VALUE lets the
                        // descriptor close the service's copy once it has been written.
                        pfd.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                    {
                        reply.writeInt(0);
                    }
                    return true;
                default:
                    // Other codes go to Binder.onTransact, which handles the framework's own
                    // transactions.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy
                implements IVRDeviceConnector
        {
            private IBinder remote;

            Proxy(IBinder binder)
            {
                this.remote = binder;
            }

            public IBinder asBinder()
            {
                return this.remote;
            }

            public ParcelFileDescriptor makeSocketConnection()
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(TRANSACTION_makeSocketConnection, data, reply, 0);
                    // This rethrows here any exception the service wrote in place of
                    // writeNoException, before the marker is read.
                    reply.readException();
                    // This follows the Stub's marker: 0 means the service returned null.
                    return reply.readInt() != 0 ? ParcelFileDescriptor.CREATOR.createFromParcel(reply) : null;
                }
                finally
                {
                    // This runs on return and on throw, so neither parcel leaks when transact or
                    // readException fails.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
