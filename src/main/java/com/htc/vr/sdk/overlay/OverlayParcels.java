package com.htc.vr.sdk.overlay;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Parcel steps shared by the overlay binder interfaces. A parcelable travels behind a 1/0
 * presence marker, so null survives the round trip.
 */
final class OverlayParcels
{
    private OverlayParcels()
    {
    }

    static Parcel obtain(String descriptor)
    {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        return data;
    }

    /**
     * Sends the data, recycles it and returns the reply after rethrowing any remote exception.
     * The caller reads the result and recycles the reply.
     */
    static Parcel transact(IBinder remote, int code, Parcel data)
            throws RemoteException
    {
        Parcel reply = Parcel.obtain();
        try
        {
            remote.transact(code, data, reply, 0);
            reply.readException();
            return reply;
        }
        catch (RemoteException | RuntimeException e)
        {
            reply.recycle();
            throw e;
        }
        finally
        {
            data.recycle();
        }
    }

    static void write(Parcel parcel, Parcelable value)
    {
        if (value != null)
        {
            parcel.writeInt(1);
            value.writeToParcel(parcel, 0);
        }
        else
        {
            parcel.writeInt(0);
        }
    }

    static <T> T read(Parcel parcel, Parcelable.Creator<T> creator)
    {
        return parcel.readInt() != 0 ? creator.createFromParcel(parcel) : null;
    }
}
