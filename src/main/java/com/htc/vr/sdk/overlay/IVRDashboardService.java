/*
 * Defines the dashboard binder contract and both its ends. Stub is the service side: onTransact
 * checks the interface token, decodes the arguments of each transaction code, calls the
 * implementation, then writes a no-exception marker and the result. Proxy is the client side and
 * encodes the same calls in the same order. asInterface picks between the two, and bitmaps and
 * VROverlayError values cross the wire through OverlayParcels helpers on both sides.
 */
package com.htc.vr.sdk.overlay;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.graphics.Bitmap;

/**
 * Binder interface of the dashboard shell, handed out by the overlay service manager
 * (getDashboardServiceCallback). Dashboard tab overlays send their bitmaps through it;
 * getDashboardImageViewInfo gives width, height, left and bottom of the tab area, -1 when unknown.
 */
public interface IVRDashboardService
        extends IInterface
{
    public abstract boolean isLowMemory()
            throws RemoteException;

    public abstract int getTaskCountInQueueIVRDashboard()
            throws RemoteException;

    public abstract int getNextSerialNumber(int overlayId)
            throws RemoteException;

    /**
     * The serial number travels after the bitmap on the wire; the Stub reads it third.
     */
    public abstract VROverlayError asyncAddDashboardOverlayMap(int overlayId, Bitmap bitmap, int serialNumber)
            throws RemoteException;

    public abstract VROverlayError addDashboardOverlayMap(int overlayId, Bitmap bitmap)
            throws RemoteException;

    public abstract int[] getDashboardImageViewInfo()
            throws RemoteException;

    public static abstract class Stub extends Binder
            implements IVRDashboardService
    {
        /**
         * Serves as the interface token checked by enforceInterface and as the key for
         * queryLocalInterface; both peers must use the same string or every call is rejected.
         */
        private static final String DESCRIPTOR = "com.htc.vr.sdk.overlay.IVRDashboardService";
        /**
         * Wire codes, one per method in declaration order. Both sides must use the same numbers.
         */
        static final int TRANSACTION_isLowMemory = 1;
        static final int TRANSACTION_getTaskCountInQueueIVRDashboard = 2;
        static final int TRANSACTION_getNextSerialNumber = 3;
        static final int TRANSACTION_asyncAddDashboardOverlayMap = 4;
        static final int TRANSACTION_addDashboardOverlayMap = 5;
        static final int TRANSACTION_getDashboardImageViewInfo = 6;

        public Stub()
        {
            // Same-process callers get this object back from asInterface instead of a proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the local object when it is in the same process.
         * Otherwise it returns a proxy that marshals each call.
         */
        public static IVRDashboardService asInterface(IBinder binder)
        {
            if (binder == null)
                return null;
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            // The instanceof check keeps an unrelated local interface registered under the same
            // descriptor from being cast.
            if ((localInterface != null) && ((localInterface instanceof IVRDashboardService)))
                return (IVRDashboardService)localInterface;
            return new Proxy(binder);
        }

        public IBinder asBinder()
        {
            // The Stub itself is the binder handed to clients, so remote callers reach its
            // onTransact.
            return this;
        }

        /**
         * Runs on a binder thread of the serving process for each incoming call. Arguments are
         * read in exactly the order the proxy wrote them, and each reply carries the no-exception
         * marker before the result.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            switch (code)
            {
                default:
                    // Codes this interface does not define fall to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
                // Descriptor query: replies with the interface name without checking a token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_isLowMemory:
                {
                    // Throws SecurityException when the caller's token is not DESCRIPTOR, before
                    // any work is done.
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isLowMemory();
                    reply.writeNoException();
                    // Booleans cross as ints; the proxy treats any nonzero value as true.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getTaskCountInQueueIVRDashboard:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getTaskCountInQueueIVRDashboard();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getNextSerialNumber:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // overlayId is the only argument, read right after the token.
                    int result = getNextSerialNumber(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_asyncAddDashboardOverlayMap:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the reads take overlay id, bitmap
                    // and serial number in the proxy's write order.
                    VROverlayError result = asyncAddDashboardOverlayMap(data.readInt(), OverlayParcels.read(data, Bitmap.CREATOR), data.readInt());
                    reply.writeNoException();
                    // Written with the same helper the proxy reads back with
                    // VROverlayError.CREATOR.
                    OverlayParcels.write(reply, result);
                    return true;
                }
                case TRANSACTION_addDashboardOverlayMap:
                {
                    data.enforceInterface(DESCRIPTOR);
                    VROverlayError result = addDashboardOverlayMap(data.readInt(), OverlayParcels.read(data, Bitmap.CREATOR));
                    reply.writeNoException();
                    OverlayParcels.write(reply, result);
                    return true;
                }
                case TRANSACTION_getDashboardImageViewInfo:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int[] result = getDashboardImageViewInfo();
                    reply.writeNoException();
                    // writeIntArray stores the length first, -1 for null, so createIntArray on the
                    // proxy side rebuilds the array or null.
                    reply.writeIntArray(result);
                    return true;
                }
            }
        }

        /**
         * Client-side proxy. Every call writes the token, then the arguments in parameter order,
         * and rethrows a remote exception before reading the result.
         */
        private static class Proxy
                implements IVRDashboardService
        {
            /**
             * Binder of the serving process; every call goes through it.
             */
            private IBinder remote;

            Proxy(IBinder binder)
            {
                this.remote = binder;
            }

            public IBinder asBinder()
            {
                // Returns the remote binder, not the proxy, so handing it to asInterface again
                // yields a new proxy in another process or the Stub in its own.
                return this.remote;
            }

            public boolean isLowMemory()
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                Parcel reply = OverlayParcels.transact(this.remote, TRANSACTION_isLowMemory, data);
                // Mirrors the Stub's 1/0 encoding: nonzero means true.
                boolean result = reply.readInt() != 0;
                // The reply is recycled once the result has been copied out; reading it afterwards
                // would be invalid.
                reply.recycle();
                return result;
            }

            public int getTaskCountInQueueIVRDashboard()
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                Parcel reply = OverlayParcels.transact(this.remote, TRANSACTION_getTaskCountInQueueIVRDashboard, data);
                int result = reply.readInt();
                reply.recycle();
                return result;
            }

            public int getNextSerialNumber(int overlayId)
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                // Written right after the token so the Stub's first readInt gets it.
                data.writeInt(overlayId);
                Parcel reply = OverlayParcels.transact(this.remote, TRANSACTION_getNextSerialNumber, data);
                int result = reply.readInt();
                reply.recycle();
                return result;
            }

            public VROverlayError asyncAddDashboardOverlayMap(int overlayId, Bitmap bitmap, int serialNumber)
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                data.writeInt(overlayId);
                // Order id, bitmap, serial must match the Stub's reads; swapping two writes shifts
                // every later read.
                OverlayParcels.write(data, bitmap);
                data.writeInt(serialNumber);
                Parcel reply = OverlayParcels.transact(this.remote, TRANSACTION_asyncAddDashboardOverlayMap, data);
                // Decoded with VROverlayError.CREATOR, matching the Stub's OverlayParcels.write.
                VROverlayError result = OverlayParcels.read(reply, VROverlayError.CREATOR);
                reply.recycle();
                return result;
            }

            public VROverlayError addDashboardOverlayMap(int overlayId, Bitmap bitmap)
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                data.writeInt(overlayId);
                // Same layout as the async call without the trailing serial number, which is why
                // it has its own transaction code.
                OverlayParcels.write(data, bitmap);
                Parcel reply = OverlayParcels.transact(this.remote, TRANSACTION_addDashboardOverlayMap, data);
                VROverlayError result = OverlayParcels.read(reply, VROverlayError.CREATOR);
                reply.recycle();
                return result;
            }

            public int[] getDashboardImageViewInfo()
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                Parcel reply = OverlayParcels.transact(this.remote, TRANSACTION_getDashboardImageViewInfo, data);
                // Null when the service wrote a null array, since createIntArray reads a -1 length
                // as null.
                int[] result = reply.createIntArray();
                reply.recycle();
                return result;
            }
        }
    }
}
