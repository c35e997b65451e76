/*
 * Client proxy for a Binder interface with a single call that sends an int id and gets back an
 * AssetFileDescriptor or null. asInterface returns a local implementation when one is registered
 * under the descriptor and otherwise wraps the binder. VRServiceV1's getExtension uses it to turn
 * the binder it receives into this interface.
 */
package app.mivelio;

import android.content.res.AssetFileDescriptor;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface VRServiceExtension
        extends IInterface
{
    public abstract AssetFileDescriptor getAssetDescriptor(int id)
            throws RemoteException;

    public static abstract class VRServiceExtensionStub extends Binder
            implements VRServiceExtension
    {
        public static VRServiceExtension asInterface(IBinder binder)
        {
            if (binder == null)
                return null;
            IInterface localInterface = binder.queryLocalInterface("com.htc.vr.core.IVRServiceExtension_api1");
            if ((localInterface != null) && ((localInterface instanceof VRServiceExtension)))
                return (VRServiceExtension)localInterface;
            return new VRServiceExtensionProxy(binder);
        }

        private static class VRServiceExtensionProxy
                implements VRServiceExtension
        {
            private IBinder remote;

            VRServiceExtensionProxy(IBinder binder)
            {
                this.remote = binder;
            }

            public IBinder asBinder()
            {
                return this.remote;
            }

            /**
             * The reply holds the no-exception header, then a 1 or 0 flag; only after a 1 does an
             * AssetFileDescriptor follow, unpacked by its CREATOR. The returned object holds an
             * open file descriptor that the caller is responsible for closing.
             */
            public AssetFileDescriptor getAssetDescriptor(int id)
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.htc.vr.core.IVRServiceExtension_api1");
                    data.writeInt(id);
                    // Code 1 is the only transaction this interface uses, and it must match the
                    // receiving side.
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0)
                    {
                        return AssetFileDescriptor.CREATOR.createFromParcel(reply);
                    }

                    return null;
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
