/*
 * Binder interface for a client callback object. VRClientStub is the receiving side: it unpacks
 * incoming transactions and calls the abstract methods a subclass implements. VRClientProxy packs
 * calls into Parcels and sends them to a remote binder. asInterface picks between the two,
 * returning the local object when the binder lives in this process. Both sides must agree on the
 * descriptor string, each method's transaction code and the field order inside each Parcel.
 */
package app.mivelio;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface VRClient
        extends IInterface
{
    public abstract void finishActivity()
            throws RemoteException;

    public abstract InteractionMode getInteractionMode()
            throws RemoteException;

    public abstract String getSDKVersion()
            throws RemoteException;

    public abstract void serverReady(boolean hasExternalDisplay, boolean dimScreen)
            throws RemoteException;

    public static abstract class VRClientStub extends Binder
            implements VRClient
    {
        /**
         * The proxy writes this token and the stub's enforceInterface checks it, so a change here
         * must be matched in the other process.
         */
        private static final String DESCRIPTOR = "com.htc.vr.core.IVRClient_api1";
        /**
         * These are the wire codes.
         */
        static final int TRANSACTION_finishActivity = 1;
        /**
         * Codes are assigned per method rather than in declaration order. Each must equal the code
         * the other side uses for that method, or calls land on the wrong method.
         */
        static final int TRANSACTION_getInteractionMode = 4;
        static final int TRANSACTION_getSDKVersion = 3;
        static final int TRANSACTION_serverReady = 2;

        public VRClientStub()
        {
            // Registers this object under the descriptor, so queryLocalInterface on it returns the
            // object itself and asInterface skips the proxy within one process.
            attachInterface(this, "com.htc.vr.core.IVRClient_api1");
        }

        /**
         * Returns null for a null binder, the object itself when it is local, and otherwise a new
         * VRClientProxy wrapping the binder.
         */
        public static VRClient asInterface(IBinder binder)
        {
            if (binder == null)
                return null;
            IInterface localInterface = binder.queryLocalInterface("com.htc.vr.core.IVRClient_api1");
            if ((localInterface != null) && ((localInterface instanceof VRClient)))
                return (VRClient)localInterface;
            return new VRClientProxy(binder);
        }

        public IBinder asBinder()
        {
            return this;
        }

        /**
         * Each method case checks the interface token first, runs the method, then writes the
         * no-exception header before any result. Unknown codes fall through to Binder's default
         * handling.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            switch (code)
            {
                default:
                    return super.onTransact(code, data, reply, flags);
                // Answers the framework's descriptor query with the same string the token checks
                // use.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.htc.vr.core.IVRClient_api1");
                    return true;
                case TRANSACTION_finishActivity:
                    data.enforceInterface("com.htc.vr.core.IVRClient_api1");
                    finishActivity();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_serverReady:
                    data.enforceInterface("com.htc.vr.core.IVRClient_api1");
                    // Java evaluates arguments left to right, so the first int becomes
                    // hasExternalDisplay and the second dimScreen. Any nonzero value counts as
                    // true.
                    serverReady(data.readInt() != 0, data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getSDKVersion:
                    data.enforceInterface("com.htc.vr.core.IVRClient_api1");
                    String sdkVersion = getSDKVersion();
                    reply.writeNoException();
                    reply.writeString(sdkVersion);
                    return true;
                case TRANSACTION_getInteractionMode:
                    data.enforceInterface("com.htc.vr.core.IVRClient_api1");
                    InteractionMode interactionMode = getInteractionMode();
                    reply.writeNoException();
                    // A leading 1 or 0 marks whether a mode follows, so a null mode is sent as a
                    // lone 0. The proxy reads the same flag before calling CREATOR.
                    if (interactionMode != null)
                    {
                        reply.writeInt(1);
                        interactionMode.writeToParcel(reply, 1);
                    }
                    else
                    {
                        reply.writeInt(0);
                    }
                    return true;
            }
        }

        private static class VRClientProxy
                implements VRClient
        {
            private IBinder remote;

            VRClientProxy(IBinder binder)
            {
                this.remote = binder;
            }

            public IBinder asBinder()
            {
                return this.remote;
            }

            public void finishActivity()
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(TRANSACTION_finishActivity, data, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public InteractionMode getInteractionMode()
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(TRANSACTION_getInteractionMode, data, reply, 0);
                    reply.readException();
                    // Reads the presence flag the stub wrote; a 0 yields null without touching
                    // CREATOR.
                    return reply.readInt() != 0 ? InteractionMode.CREATOR.createFromParcel(reply) : null;
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getSDKVersion()
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(TRANSACTION_getSDKVersion, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void serverReady(boolean hasExternalDisplay, boolean dimScreen)
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Written in parameter order; the stub reads hasExternalDisplay, then dimScreen.
                    data.writeInt(hasExternalDisplay ? 1 : 0);
                    data.writeInt(dimScreen ? 1 : 0);
                    this.remote.transact(TRANSACTION_serverReady, data, reply, 0);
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
