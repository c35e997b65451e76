/*
 * Talks to a remote config service that returns config strings by key, two bitmaps and three
 * floats. Factory.fromBinder wraps a binder in an anonymous implementation. Every method goes
 * through call, which marshals the request and transacts synchronously. readBitmap and readFloat
 * then read the single result and recycle the reply. Only the client direction exists: nothing
 * here answers transactions.
 */
package app.mivelio;

import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client of the OEM config service (vive.wave.vr.oem/.data.config.VRConfigService): config strings
 * by key and the virtual wall images and scales. Client side only; each call writes the descriptor
 * token and its arguments, then rethrows any remote exception before reading the result.
 */
public interface OemConfigService
{
    // The interface token the OEM app checks, so it stays as the app knows it.
    public static final String DESCRIPTOR = "h.a.a.a.a.OemConfigService";

    /**
     * Sends the key after the token and reads the reply as one string.
     */
    public abstract String getConfig(String key)
            throws RemoteException;

    public abstract Bitmap getVirtualWallTileImage()
            throws RemoteException;

    public abstract Bitmap getVirtualWallCameraImage()
            throws RemoteException;

    public abstract float getScaledTile()
            throws RemoteException;

    public abstract float getScaledCamera()
            throws RemoteException;

    public abstract float getExtendHeight()
            throws RemoteException;

    public static class Factory
    {
        /**
         * Transaction codes: 1 getConfig, 2 getVirtualWallTileImage, 3 getVirtualWallCameraImage,
         * 4 getScaledTile, 5 getScaledCamera, 6 getExtendHeight.
         */
        public static OemConfigService fromBinder(final IBinder remote)
        {
            // No local-interface lookup is done, so any non-null binder gets a new proxy.
            if (remote == null)
                return null;
            return new OemConfigService()
            {
                // The caller passes in the reply parcel and must recycle it, while data is
                // recycled here even when transact throws. A null key writes no argument, so codes
                // 2 to 6 send only the token.
                private Parcel call(int code, String key, Parcel reply)
                        throws RemoteException
                {
                    Parcel data = Parcel.obtain();
                    try
                    {
                        data.writeInterfaceToken(DESCRIPTOR);
                        if (key != null)
                            data.writeString(key);
                        // Flags 0 makes this a two-way call that blocks until the reply is filled.
                        remote.transact(code, data, reply, 0);
                        // Throws any exception the remote side wrote, before any result is read.
                        reply.readException();
                        return reply;
                    }
                    finally
                    {
                        data.recycle();
                    }
                }

                private Bitmap readBitmap(int code)
                        throws RemoteException
                {
                    Parcel reply = call(code, null, Parcel.obtain());
                    try
                    {
                        // A leading 1 or 0 marks whether a bitmap follows.
                        return reply.readInt() != 0 ? Bitmap.CREATOR.createFromParcel(reply) : null;
                    }
                    finally
                    {
                        reply.recycle();
                    }
                }

                private float readFloat(int code)
                        throws RemoteException
                {
                    Parcel reply = call(code, null, Parcel.obtain());
                    try
                    {
                        // The float follows the exception header directly, with no presence
                        // marker.
                        return reply.readFloat();
                    }
                    finally
                    {
                        reply.recycle();
                    }
                }

                public String getConfig(String key)
                        throws RemoteException
                {
                    // Code 1 is the only call that sends an argument, the key.
                    Parcel reply = call(1, key, Parcel.obtain());
                    try
                    {
                        return reply.readString();
                    }
                    finally
                    {
                        reply.recycle();
                    }
                }

                public Bitmap getVirtualWallTileImage()
                        throws RemoteException
                {
                    return readBitmap(2);
                }

                public Bitmap getVirtualWallCameraImage()
                        throws RemoteException
                {
                    return readBitmap(3);
                }

                public float getScaledTile()
                        throws RemoteException
                {
                    return readFloat(4);
                }

                public float getScaledCamera()
                        throws RemoteException
                {
                    return readFloat(5);
                }

                public float getExtendHeight()
                        throws RemoteException
                {
                    return readFloat(6);
                }
            };
        }
    }
}
