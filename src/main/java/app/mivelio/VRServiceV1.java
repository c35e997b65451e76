/*
 * Client proxy for the version-1 service API. A client registers a VRClient callback object and
 * starts, suspends, resumes and stops the server for it. It can also report focus changes, read
 * version and configuration strings, and obtain a socket descriptor and an extension interface.
 * Calls that take a client send it as a binder so the service can call back through VRClient.
 * Transaction codes 1 to 11 map one to one onto the eleven methods and must match the service.
 */
package app.mivelio;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

public interface VRServiceV1
        extends IInterface
{
    public abstract void unregisterClient(VRClient client)
            throws RemoteException;

    public abstract String getApiVersion()
            throws RemoteException;

    public abstract String getConfig(String key)
            throws RemoteException;

    public abstract VRServiceExtension getExtension()
            throws RemoteException;

    public abstract ParcelFileDescriptor makeConnection()
            throws RemoteException;

    public abstract void suspendServer(VRClient client)
            throws RemoteException;

    public abstract void startServer(VRClient client, boolean validate)
            throws RemoteException;

    public abstract void registerClientWithBundle(VRClient client, Bundle bundle)
            throws RemoteException;

    public abstract void resumeServer(VRClient client)
            throws RemoteException;

    public abstract void stopServer(VRClient client)
            throws RemoteException;

    public abstract void notifyClientFocused(VRClient client, boolean focused)
            throws RemoteException;

    public static abstract class VRServiceV1Stub
            implements VRServiceV1
    {
        /**
         * Returns null for a null binder, otherwise the local object registered under the
         * descriptor if there is one, or else a new proxy.
         */
        public static VRServiceV1 asInterface(IBinder binder)
        {
            if (binder == null)
                return null;
            IInterface localInterface = binder.queryLocalInterface("com.htc.vr.core.IVRService_api1");
            if ((localInterface != null) && ((localInterface instanceof VRServiceV1)))
                return (VRServiceV1)localInterface;
            return new VRServiceV1Proxy(binder);
        }

        private static class VRServiceV1Proxy
                implements VRServiceV1
        {
            /**
             * The binder given to asInterface. All transactions go through it, and asBinder hands
             * it back unchanged.
             */
            private IBinder remote;

            VRServiceV1Proxy(IBinder binder)
            {
                this.remote = binder;
            }

            public IBinder asBinder()
            {
                return this.remote;
            }

            /**
             * Code 11. A null client is sent as a null binder rather than failing locally, which
             * leaves the outcome to the service.
             */
            public void unregisterClient(VRClient client)
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.htc.vr.core.IVRService_api1");
                    data.writeStrongBinder(client != null ? client.asBinder() : null);
                    this.remote.transact(11, data, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 1, with no arguments; returns the string read from the reply.
             */
            public String getApiVersion()
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.htc.vr.core.IVRService_api1");
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 9. The key is written as a string, and the value comes back as a string.
             */
            public String getConfig(String key)
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.htc.vr.core.IVRService_api1");
                    data.writeString(key);
                    this.remote.transact(9, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 2. The reply's binder is wrapped by VRServiceExtensionStub.asInterface, so a
             * null binder yields null and a same-process binder yields the local object.
             */
            public VRServiceExtension getExtension()
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.htc.vr.core.IVRService_api1");
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                    return VRServiceExtension.VRServiceExtensionStub.asInterface(reply.readStrongBinder());
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 8. A leading 0 in the reply means no descriptor and returns null. A returned
             * ParcelFileDescriptor owns its descriptor, and the caller must close it.
             */
            public ParcelFileDescriptor makeConnection()
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.htc.vr.core.IVRService_api1");
                    this.remote.transact(8, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0 ? ParcelFileDescriptor.CREATOR.createFromParcel(reply) : null;
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 5. suspendServer, resumeServer (code 6) and stopServer (code 4) each send only
             * the token and the client binder, differing just in code.
             */
            public void suspendServer(VRClient client)
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.htc.vr.core.IVRService_api1");
                    data.writeStrongBinder(client != null ? client.asBinder() : null);
                    this.remote.transact(5, data, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 3. The client binder goes first and validate follows as 1 or 0, the order in
             * which the receiving side must read them.
             */
            public void startServer(VRClient client, boolean validate)
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.htc.vr.core.IVRService_api1");
                    data.writeStrongBinder(client != null ? client.asBinder() : null);
                    data.writeInt(validate ? 1 : 0);
                    this.remote.transact(3, data, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void registerClientWithBundle(VRClient client, Bundle bundle)
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.htc.vr.core.IVRService_api1");
                    data.writeStrongBinder(client != null ? client.asBinder() : null);
                    // A 1 or 0 flag tells the receiver whether a Bundle follows, so a null bundle
                    // costs only the flag. Example: registerClientWithBundle(c, null) sends the
                    // token, c's binder, then 0, under code 10.
                    if (bundle != null)
                    {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    }
                    else
                    {
                        data.writeInt(0);
                    }
                    this.remote.transact(10, data, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void resumeServer(VRClient client)
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.htc.vr.core.IVRService_api1");
                    data.writeStrongBinder(client != null ? client.asBinder() : null);
                    this.remote.transact(6, data, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void stopServer(VRClient client)
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.htc.vr.core.IVRService_api1");
                    data.writeStrongBinder(client != null ? client.asBinder() : null);
                    this.remote.transact(4, data, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 7.
             */
            public void notifyClientFocused(VRClient client, boolean focused)
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.htc.vr.core.IVRService_api1");
                    data.writeStrongBinder(client != null ? client.asBinder() : null);
                    // The boolean is sent as an int after the binder, in the same order as
                    // startServer.
                    data.writeInt(focused ? 1 : 0);
                    this.remote.transact(7, data, reply, 0);
                    reply.readException();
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
