/*
 * Carries overlay and dashboard commands across a Binder boundary as 41 calls: drawing bitmaps
 * onto overlays or a dashboard, placing, sizing, blending and shadowing overlays, and querying
 * activity and dashboard state. Stub is the receiving side: a subclass implements the calls, and
 * onTransact checks the interface token, decodes arguments from the incoming Parcel in parameter
 * order, calls the implementation, then writes a no-exception header followed by the result. Proxy
 * is the calling side: it encodes the same arguments in the same order, sends them under the
 * matching transaction code through the IBinder it holds, and decodes the reply. Both sides route
 * bitmaps and VROverlayError values through OverlayParcels, so its read and write must stay
 * symmetric, and every wire code and argument order must match on both ends.
 */
package com.htc.vr.sdk.overlay;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.graphics.Bitmap;

/**
 * Binder interface the VR activity hands to the overlay service manager (registerCallbackVersion).
 * Overlay services and the runtime reach the activity's compositor through it: bitmaps, overlay state
 * and the activity's state. Serial numbers of -1 mean refused.
 */
public interface IVROverlayActivityCallback
        extends IInterface
{
    /**
     * Differs from drawBitmapToDashboard by also carrying a serialNumber; on the wire the bitmap
     * comes first and the int second.
     */
    public abstract VROverlayError asyncDrawBitmapToDashboard(Bitmap bitmap, int serialNumber)
            throws RemoteException;

    public abstract VROverlayError asyncDrawBitmapToVRActivity(int overlayId, Bitmap bitmap, int serialNumber)
            throws RemoteException;

    public abstract VROverlayError delOverlay(int overlayId)
            throws RemoteException;

    public abstract VROverlayError drawBitmapToDashboard(Bitmap bitmap)
            throws RemoteException;

    public abstract VROverlayError drawBitmapToVRActivity(int overlayId, Bitmap bitmap)
            throws RemoteException;

    /**
     * Returns a plain int rather than a VROverlayError, as do regenOverlay and both serial-number
     * getters, so whatever int the implementation returns reaches the caller unchanged.
     */
    public abstract int genOverlay(int overlayId)
            throws RemoteException;

    public abstract float getBlendOverlayAlpha(int overlayId)
            throws RemoteException;

    public abstract float[] getBlendOverlayColor(int overlayId)
            throws RemoteException;

    public abstract int getGazeTriggerType()
            throws RemoteException;

    public abstract int getInteractionMode()
            throws RemoteException;

    public abstract int getNextDashboardSerialNumber()
            throws RemoteException;

    public abstract int getNextSerialNumber(int overlayId)
            throws RemoteException;

    public abstract float[] getOverlayFixedPosition(int overlayId)
            throws RemoteException;

    public abstract int getOverlayTransformType(int overlayId)
            throws RemoteException;

    public abstract int getTaskCountInQueueVRActivity()
            throws RemoteException;

    public abstract VROverlayError hideDashboard()
            throws RemoteException;

    public abstract VROverlayError hideOverlay(int overlayId)
            throws RemoteException;

    public abstract boolean isActivityDestroyed()
            throws RemoteException;

    public abstract boolean isActivityResumed()
            throws RemoteException;

    public abstract boolean isDashboardShown()
            throws RemoteException;

    public abstract boolean isLowMemory()
            throws RemoteException;

    public abstract boolean isNativeDashboardCreated()
            throws RemoteException;

    public abstract boolean isOverlayShow(int overlayId)
            throws RemoteException;

    public abstract int regenOverlay(int overlayId, int type)
            throws RemoteException;

    public abstract VROverlayError setBlendOverlayAlpha(int overlayId, float alpha)
            throws RemoteException;

    public abstract VROverlayError setBlendOverlayColor(int overlayId, float red, float green, float blue)
            throws RemoteException;

    public abstract VROverlayError setDashboardPose(double[] pose)
            throws RemoteException;

    /**
     * The only call with no result; the reply holds just the no-exception header.
     */
    public abstract void setGazePercentage(int percentage)
            throws RemoteException;

    public abstract VROverlayError setOverlayAbsolutePosition(int overlayId, double[] position)
            throws RemoteException;

    public abstract VROverlayError setOverlayFixedPosition(int overlayId, double[] position)
            throws RemoteException;

    /**
     * One of two calls with a boolean parameter; like the flag in setShowShadow it travels as an
     * int 1 or 0.
     */
    public abstract VROverlayError setOverlayFocus(boolean focus)
            throws RemoteException;

    public abstract VROverlayError setOverlayHeight(int overlayId, float height)
            throws RemoteException;

    public abstract VROverlayError setOverlayPose(int overlayId, double[] pose)
            throws RemoteException;

    public abstract VROverlayError setOverlaySize(int overlayId, float size)
            throws RemoteException;

    public abstract VROverlayError setOverlayWidth(int overlayId, float width)
            throws RemoteException;

    public abstract VROverlayError setShadowAlpha(float alpha)
            throws RemoteException;

    public abstract VROverlayError setShowShadow(int overlayId, boolean show)
            throws RemoteException;

    public abstract VROverlayError setSystemOverlayDuration(int duration)
            throws RemoteException;

    public abstract VROverlayError showDashboard()
            throws RemoteException;

    public abstract VROverlayError showOverlay(int overlayId)
            throws RemoteException;

    public abstract VROverlayError triggerRecenter()
            throws RemoteException;

    /**
     * Extending Binder lets an instance be written into a Parcel or returned from a service, and
     * the receiving process then wraps it with asInterface.
     */
    public static abstract class Stub extends Binder
            implements IVROverlayActivityCallback
    {
        /**
         * Used both by attachInterface and by every enforceInterface check, so if the two sides
         * disagree on this string, each call fails the token check with a SecurityException.
         */
        private static final String DESCRIPTOR = "com.htc.vr.sdk.overlay.IVROverlayActivityCallback";
        /**
         * Wire codes, one per method in declaration order. Both sides must use the same numbers.
         */
        static final int TRANSACTION_asyncDrawBitmapToDashboard = 1;
        static final int TRANSACTION_asyncDrawBitmapToVRActivity = 2;
        static final int TRANSACTION_delOverlay = 3;
        static final int TRANSACTION_drawBitmapToDashboard = 4;
        static final int TRANSACTION_drawBitmapToVRActivity = 5;
        static final int TRANSACTION_genOverlay = 6;
        static final int TRANSACTION_getBlendOverlayAlpha = 7;
        static final int TRANSACTION_getBlendOverlayColor = 8;
        static final int TRANSACTION_getGazeTriggerType = 9;
        static final int TRANSACTION_getInteractionMode = 10;
        static final int TRANSACTION_getNextDashboardSerialNumber = 11;
        static final int TRANSACTION_getNextSerialNumber = 12;
        static final int TRANSACTION_getOverlayFixedPosition = 13;
        static final int TRANSACTION_getOverlayTransformType = 14;
        static final int TRANSACTION_getTaskCountInQueueVRActivity = 15;
        static final int TRANSACTION_hideDashboard = 16;
        static final int TRANSACTION_hideOverlay = 17;
        static final int TRANSACTION_isActivityDestroyed = 18;
        static final int TRANSACTION_isActivityResumed = 19;
        static final int TRANSACTION_isDashboardShown = 20;
        static final int TRANSACTION_isLowMemory = 21;
        static final int TRANSACTION_isNativeDashboardCreated = 22;
        static final int TRANSACTION_isOverlayShow = 23;
        static final int TRANSACTION_regenOverlay = 24;
        static final int TRANSACTION_setBlendOverlayAlpha = 25;
        static final int TRANSACTION_setBlendOverlayColor = 26;
        static final int TRANSACTION_setDashboardPose = 27;
        static final int TRANSACTION_setGazePercentage = 28;
        static final int TRANSACTION_setOverlayAbsolutePosition = 29;
        static final int TRANSACTION_setOverlayFixedPosition = 30;
        static final int TRANSACTION_setOverlayFocus = 31;
        static final int TRANSACTION_setOverlayHeight = 32;
        static final int TRANSACTION_setOverlayPose = 33;
        static final int TRANSACTION_setOverlaySize = 34;
        static final int TRANSACTION_setOverlayWidth = 35;
        static final int TRANSACTION_setShadowAlpha = 36;
        static final int TRANSACTION_setShowShadow = 37;
        static final int TRANSACTION_setSystemOverlayDuration = 38;
        static final int TRANSACTION_showDashboard = 39;
        static final int TRANSACTION_showOverlay = 40;
        /**
         * 41 is the highest code; any other code except INTERFACE_TRANSACTION, including one above
         * 41 or below 1, falls to the default branch of onTransact.
         */
        static final int TRANSACTION_triggerRecenter = 41;

        public Stub()
        {
            // Same-process callers get this object back from asInterface instead of a proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the local object when it is in the same process.
         * Otherwise it returns a proxy that marshals each call.
         */
        public static IVROverlayActivityCallback asInterface(IBinder binder)
        {
            if (binder == null)
                return null;
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            // The instanceof check stops a local object that was attached under this descriptor
            // but has another type from being cast; such a binder gets a Proxy instead.
            if ((localInterface != null) && ((localInterface instanceof IVROverlayActivityCallback)))
                return (IVROverlayActivityCallback)localInterface;
            // A new Proxy is built on every call, so two results for the same binder are distinct
            // objects; compare their asBinder() values rather than the interfaces.
            return new Proxy(binder);
        }

        public IBinder asBinder()
        {
            // Returning itself lets the Binder go into a Parcel directly, while a Proxy returns
            // the remote binder it wraps.
            return this;
        }

        /**
         * Runs for incoming transactions on the receiving side; each case returns true once its
         * reply is written, and an unchecked exception from the implementation leaves the case
         * before writeNoException, so this code writes no result for it.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            switch (code)
            {
                default:
                    // Unknown codes go to Binder.onTransact, which handles the framework's own
                    // codes and returns false for anything else, telling the caller the code was
                    // not recognised.
                    return super.onTransact(code, data, reply, flags);
                // Descriptor query: replies with the interface name without checking a token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_asyncDrawBitmapToDashboard:
                {
                    // enforceInterface reads the leading token and throws SecurityException on a
                    // mismatch, so no argument is decoded for a caller of another interface; it
                    // must be the first read because the token sits at the start of the parcel.
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the bitmap is read before
                    // serialNumber, the same order the proxy writes them.
                    VROverlayError result = asyncDrawBitmapToDashboard(OverlayParcels.read(data, Bitmap.CREATOR), data.readInt());
                    // The no-exception header precedes the result because the reading side checks
                    // that header before it reads any value.
                    reply.writeNoException();
                    OverlayParcels.write(reply, result);
                    return true;
                }
                case TRANSACTION_asyncDrawBitmapToVRActivity:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // Three reads happen in one call, in order overlayId, bitmap, serialNumber; if
                    // the proxy swapped its two ints, the serial number would silently arrive as
                    // the overlay id.
                    VROverlayError result = asyncDrawBitmapToVRActivity(data.readInt(), OverlayParcels.read(data, Bitmap.CREATOR), data.readInt());
                    reply.writeNoException();
                    OverlayParcels.write(reply, result);
                    return true;
                }
                case TRANSACTION_delOverlay:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // Exactly one int is read; anything extra left in the parcel is ignored.
                    VROverlayError result = delOverlay(data.readInt());
                    reply.writeNoException();
                    OverlayParcels.write(reply, result);
                    return true;
                }
                case TRANSACTION_drawBitmapToDashboard:
                {
                    data.enforceInterface(DESCRIPTOR);
                    VROverlayError result = drawBitmapToDashboard(OverlayParcels.read(data, Bitmap.CREATOR));
                    reply.writeNoException();
                    OverlayParcels.write(reply, result);
                    return true;
                }
                case TRANSACTION_drawBitmapToVRActivity:
                {
                    data.enforceInterface(DESCRIPTOR);
                    VROverlayError result = drawBitmapToVRActivity(data.readInt(), OverlayParcels.read(data, Bitmap.CREATOR));
                    reply.writeNoException();
                    OverlayParcels.write(reply, result);
                    return true;
                }
                case TRANSACTION_genOverlay:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // The int result is written raw, so a value the implementation uses as a
                    // marker, such as a negative id, passes through unchanged.
                    int result = genOverlay(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getBlendOverlayAlpha:
                {
                    data.enforceInterface(DESCRIPTOR);
                    float result = getBlendOverlayAlpha(data.readInt());
                    reply.writeNoException();
                    reply.writeFloat(result);
                    return true;
                }
                case TRANSACTION_getBlendOverlayColor:
                {
                    data.enforceInterface(DESCRIPTOR);
                    float[] result = getBlendOverlayColor(data.readInt());
                    reply.writeNoException();
                    // writeFloatArray writes the length and then each element; a null array is
                    // written as length -1 and comes back as null, so callers must accept null as
                    // well as an empty array.
                    reply.writeFloatArray(result);
                    return true;
                }
                case TRANSACTION_getGazeTriggerType:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getGazeTriggerType();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getInteractionMode:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getInteractionMode();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getNextDashboardSerialNumber:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getNextDashboardSerialNumber();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getNextSerialNumber:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getNextSerialNumber(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getOverlayFixedPosition:
                {
                    data.enforceInterface(DESCRIPTOR);
                    float[] result = getOverlayFixedPosition(data.readInt());
                    reply.writeNoException();
                    // Uses the same array encoding as getBlendOverlayColor, so a null position
                    // from the implementation reaches the caller as null.
                    reply.writeFloatArray(result);
                    return true;
                }
                case TRANSACTION_getOverlayTransformType:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getOverlayTransformType(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getTaskCountInQueueVRActivity:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getTaskCountInQueueVRActivity();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_hideDashboard:
                {
                    data.enforceInterface(DESCRIPTOR);
                    VROverlayError result = hideDashboard();
                    reply.writeNoException();
                    OverlayParcels.write(reply, result);
                    return true;
                }
                case TRANSACTION_hideOverlay:
                {
                    data.enforceInterface(DESCRIPTOR);
                    VROverlayError result = hideOverlay(data.readInt());
                    reply.writeNoException();
                    OverlayParcels.write(reply, result);
                    return true;
                }
                case TRANSACTION_isActivityDestroyed:
                {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isActivityDestroyed();
                    reply.writeNoException();
                    // Booleans go out as 1 or 0, and the proxy treats any nonzero int as true.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isActivityResumed:
                {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isActivityResumed();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isDashboardShown:
                {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isDashboardShown();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isLowMemory:
                {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isLowMemory();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isNativeDashboardCreated:
                {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isNativeDashboardCreated();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isOverlayShow:
                {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isOverlayShow(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_regenOverlay:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // type is the second int read; the proxy writes overlayId first and then type,
                    // and the order must stay that way because both are plain ints with nothing to
                    // tell them apart.
                    int result = regenOverlay(data.readInt(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setBlendOverlayAlpha:
                {
                    data.enforceInterface(DESCRIPTOR);
                    VROverlayError result = setBlendOverlayAlpha(data.readInt(), data.readFloat());
                    reply.writeNoException();
                    OverlayParcels.write(reply, result);
                    return true;
                }
                case TRANSACTION_setBlendOverlayColor:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // The colour floats are read in red, green, blue order through left-to-right
                    // argument evaluation; if the proxy writes 1.0, 0.5, 0.0, the implementation
                    // gets red 1.0, green 0.5 and blue 0.0, and reordering the writes would swap
                    // channels without any error.
                    VROverlayError result = setBlendOverlayColor(data.readInt(), data.readFloat(), data.readFloat(), data.readFloat());
                    reply.writeNoException();
                    OverlayParcels.write(reply, result);
                    return true;
                }
                case TRANSACTION_setDashboardPose:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // createDoubleArray allocates a fresh array from the encoded length, or
                    // returns null when the proxy sent null, so the implementation must handle a
                    // null pose.
                    VROverlayError result = setDashboardPose(data.createDoubleArray());
                    reply.writeNoException();
                    OverlayParcels.write(reply, result);
                    return true;
                }
                case TRANSACTION_setGazePercentage:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // No result is written after the header; the proxy discards the reply without
                    // reading anything from it.
                    setGazePercentage(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setOverlayAbsolutePosition:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // Only a remote call receives a freshly decoded array; a same-process caller
                    // that got the Stub itself from asInterface calls the implementation directly
                    // and shares its own array with it.
                    VROverlayError result = setOverlayAbsolutePosition(data.readInt(), data.createDoubleArray());
                    reply.writeNoException();
                    OverlayParcels.write(reply, result);
                    return true;
                }
                case TRANSACTION_setOverlayFixedPosition:
                {
                    data.enforceInterface(DESCRIPTOR);
                    VROverlayError result = setOverlayFixedPosition(data.readInt(), data.createDoubleArray());
                    reply.writeNoException();
                    OverlayParcels.write(reply, result);
                    return true;
                }
                case TRANSACTION_setOverlayFocus:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // The boolean arrives as an int, and any nonzero value reads as true, so 1 and
                    // 2 both give focus true.
                    VROverlayError result = setOverlayFocus(data.readInt() != 0);
                    reply.writeNoException();
                    OverlayParcels.write(reply, result);
                    return true;
                }
                case TRANSACTION_setOverlayHeight:
                {
                    data.enforceInterface(DESCRIPTOR);
                    VROverlayError result = setOverlayHeight(data.readInt(), data.readFloat());
                    reply.writeNoException();
                    OverlayParcels.write(reply, result);
                    return true;
                }
                case TRANSACTION_setOverlayPose:
                {
                    data.enforceInterface(DESCRIPTOR);
                    VROverlayError result = setOverlayPose(data.readInt(), data.createDoubleArray());
                    reply.writeNoException();
                    OverlayParcels.write(reply, result);
                    return true;
                }
                case TRANSACTION_setOverlaySize:
                {
                    data.enforceInterface(DESCRIPTOR);
                    VROverlayError result = setOverlaySize(data.readInt(), data.readFloat());
                    reply.writeNoException();
                    OverlayParcels.write(reply, result);
                    return true;
                }
                case TRANSACTION_setOverlayWidth:
                {
                    data.enforceInterface(DESCRIPTOR);
                    VROverlayError result = setOverlayWidth(data.readInt(), data.readFloat());
                    reply.writeNoException();
                    OverlayParcels.write(reply, result);
                    return true;
                }
                case TRANSACTION_setShadowAlpha:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // Takes no overlayId, unlike setBlendOverlayAlpha, so the only argument read
                    // is a single float.
                    VROverlayError result = setShadowAlpha(data.readFloat());
                    reply.writeNoException();
                    OverlayParcels.write(reply, result);
                    return true;
                }
                case TRANSACTION_setShowShadow:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // overlayId is read before the show flag, matching the proxy's write order;
                    // the flag then decodes with != 0.
                    VROverlayError result = setShowShadow(data.readInt(), data.readInt() != 0);
                    reply.writeNoException();
                    OverlayParcels.write(reply, result);
                    return true;
                }
                case TRANSACTION_setSystemOverlayDuration:
                {
                    data.enforceInterface(DESCRIPTOR);
                    VROverlayError result = setSystemOverlayDuration(data.readInt());
                    reply.writeNoException();
                    OverlayParcels.write(reply, result);
                    return true;
                }
                case TRANSACTION_showDashboard:
                {
                    data.enforceInterface(DESCRIPTOR);
                    VROverlayError result = showDashboard();
                    reply.writeNoException();
                    OverlayParcels.write(reply, result);
                    return true;
                }
                case TRANSACTION_showOverlay:
                {
                    data.enforceInterface(DESCRIPTOR);
                    VROverlayError result = showOverlay(data.readInt());
                    reply.writeNoException();
                    OverlayParcels.write(reply, result);
                    return true;
                }
                case TRANSACTION_triggerRecenter:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // No arguments follow the token, so this case only checks the token and
                    // forwards the call.
                    VROverlayError result = triggerRecenter();
                    reply.writeNoException();
                    OverlayParcels.write(reply, result);
                    return true;
                }
            }
        }

        /**
         * Client-side proxy. Every call writes the token, then the arguments in parameter order,
         * and rethrows a remote exception before reading the result.
         */
        private static class Proxy
                implements IVROverlayActivityCallback
        {
            /**
             * The only state a Proxy holds; every call goes through it and nothing is cached, so
             * each getter asks the other side again.
             */
            private IBinder remote;

            Proxy(IBinder binder)
            {
                this.remote = binder;
            }

            public IBinder asBinder()
            {
                // Passing a proxy's asBinder() on to another process hands over the original
                // remote binder, not the proxy object.
                return this.remote;
            }

            public VROverlayError asyncDrawBitmapToDashboard(Bitmap bitmap, int serialNumber)
                    throws RemoteException
            {
                // obtain receives the descriptor so that the outgoing parcel can begin with the
                // token that the stub's enforceInterface reads first.
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                // The bitmap is written with the same helper the stub reads it with; if one
                // changes without the other, serialNumber, which is read after the bitmap, comes
                // out wrong.
                OverlayParcels.write(data, bitmap);
                data.writeInt(serialNumber);
                // The code passed here must equal the constant that the stub's switch uses for
                // this method, or the call runs a different method or falls to the default branch.
                Parcel reply = OverlayParcels.transact(this.remote, TRANSACTION_asyncDrawBitmapToDashboard, data);
                // The result is decoded with VROverlayError.CREATOR, which mirrors the stub
                // writing the result with OverlayParcels.write.
                VROverlayError result = OverlayParcels.read(reply, VROverlayError.CREATOR);
                // Recycling returns the reply to Parcel's pool, so it must come after the result
                // has been read out.
                reply.recycle();
                return result;
            }

            public VROverlayError asyncDrawBitmapToVRActivity(int overlayId, Bitmap bitmap, int serialNumber)
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                // overlayId is written before the bitmap because the stub reads the int first.
                data.writeInt(overlayId);
                OverlayParcels.write(data, bitmap);
                data.writeInt(serialNumber);
                Parcel reply = OverlayParcels.transact(this.remote, TRANSACTION_asyncDrawBitmapToVRActivity, data);
                VROverlayError result = OverlayParcels.read(reply, VROverlayError.CREATOR);
                reply.recycle();
                return result;
            }

            public VROverlayError delOverlay(int overlayId)
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                data.writeInt(overlayId);
                Parcel reply = OverlayParcels.transact(this.remote, TRANSACTION_delOverlay, data);
                VROverlayError result = OverlayParcels.read(reply, VROverlayError.CREATOR);
                reply.recycle();
                return result;
            }

            public VROverlayError drawBitmapToDashboard(Bitmap bitmap)
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                OverlayParcels.write(data, bitmap);
                Parcel reply = OverlayParcels.transact(this.remote, TRANSACTION_drawBitmapToDashboard, data);
                VROverlayError result = OverlayParcels.read(reply, VROverlayError.CREATOR);
                reply.recycle();
                return result;
            }

            public VROverlayError drawBitmapToVRActivity(int overlayId, Bitmap bitmap)
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                data.writeInt(overlayId);
                OverlayParcels.write(data, bitmap);
                Parcel reply = OverlayParcels.transact(this.remote, TRANSACTION_drawBitmapToVRActivity, data);
                VROverlayError result = OverlayParcels.read(reply, VROverlayError.CREATOR);
                reply.recycle();
                return result;
            }

            public int genOverlay(int overlayId)
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                data.writeInt(overlayId);
                Parcel reply = OverlayParcels.transact(this.remote, TRANSACTION_genOverlay, data);
                // The reply holds a plain int here, so it is read directly without going through
                // OverlayParcels.
                int result = reply.readInt();
                reply.recycle();
                return result;
            }

            public float getBlendOverlayAlpha(int overlayId)
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                data.writeInt(overlayId);
                Parcel reply = OverlayParcels.transact(this.remote, TRANSACTION_getBlendOverlayAlpha, data);
                float result = reply.readFloat();
                reply.recycle();
                return result;
            }

            public float[] getBlendOverlayColor(int overlayId)
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                data.writeInt(overlayId);
                Parcel reply = OverlayParcels.transact(this.remote, TRANSACTION_getBlendOverlayColor, data);
                // For a remote call the array is rebuilt in this process, so changing it does not
                // affect the implementation's own array.
                float[] result = reply.createFloatArray();
                reply.recycle();
                return result;
            }

            public int getGazeTriggerType()
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                Parcel reply = OverlayParcels.transact(this.remote, TRANSACTION_getGazeTriggerType, data);
                int result = reply.readInt();
                reply.recycle();
                return result;
            }

            public int getInteractionMode()
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                Parcel reply = OverlayParcels.transact(this.remote, TRANSACTION_getInteractionMode, data);
                int result = reply.readInt();
                reply.recycle();
                return result;
            }

            public int getNextDashboardSerialNumber()
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                Parcel reply = OverlayParcels.transact(this.remote, TRANSACTION_getNextDashboardSerialNumber, data);
                int result = reply.readInt();
                reply.recycle();
                return result;
            }

            public int getNextSerialNumber(int overlayId)
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                data.writeInt(overlayId);
                Parcel reply = OverlayParcels.transact(this.remote, TRANSACTION_getNextSerialNumber, data);
                int result = reply.readInt();
                reply.recycle();
                return result;
            }

            public float[] getOverlayFixedPosition(int overlayId)
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                data.writeInt(overlayId);
                Parcel reply = OverlayParcels.transact(this.remote, TRANSACTION_getOverlayFixedPosition, data);
                float[] result = reply.createFloatArray();
                reply.recycle();
                return result;
            }

            public int getOverlayTransformType(int overlayId)
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                data.writeInt(overlayId);
                Parcel reply = OverlayParcels.transact(this.remote, TRANSACTION_getOverlayTransformType, data);
                int result = reply.readInt();
                reply.recycle();
                return result;
            }

            public int getTaskCountInQueueVRActivity()
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                Parcel reply = OverlayParcels.transact(this.remote, TRANSACTION_getTaskCountInQueueVRActivity, data);
                int result = reply.readInt();
                reply.recycle();
                return result;
            }

            public VROverlayError hideDashboard()
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                Parcel reply = OverlayParcels.transact(this.remote, TRANSACTION_hideDashboard, data);
                VROverlayError result = OverlayParcels.read(reply, VROverlayError.CREATOR);
                reply.recycle();
                return result;
            }

            public VROverlayError hideOverlay(int overlayId)
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                data.writeInt(overlayId);
                Parcel reply = OverlayParcels.transact(this.remote, TRANSACTION_hideOverlay, data);
                VROverlayError result = OverlayParcels.read(reply, VROverlayError.CREATOR);
                reply.recycle();
                return result;
            }

            public boolean isActivityDestroyed()
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                Parcel reply = OverlayParcels.transact(this.remote, TRANSACTION_isActivityDestroyed, data);
                // Any nonzero int reads as true, which mirrors the stub's 1 or 0 encoding.
                boolean result = reply.readInt() != 0;
                reply.recycle();
                return result;
            }

            public boolean isActivityResumed()
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                Parcel reply = OverlayParcels.transact(this.remote, TRANSACTION_isActivityResumed, data);
                boolean result = reply.readInt() != 0;
                reply.recycle();
                return result;
            }

            public boolean isDashboardShown()
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                Parcel reply = OverlayParcels.transact(this.remote, TRANSACTION_isDashboardShown, data);
                boolean result = reply.readInt() != 0;
                reply.recycle();
                return result;
            }

            public boolean isLowMemory()
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                Parcel reply = OverlayParcels.transact(this.remote, TRANSACTION_isLowMemory, data);
                boolean result = reply.readInt() != 0;
                reply.recycle();
                return result;
            }

            public boolean isNativeDashboardCreated()
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                Parcel reply = OverlayParcels.transact(this.remote, TRANSACTION_isNativeDashboardCreated, data);
                boolean result = reply.readInt() != 0;
                reply.recycle();
                return result;
            }

            public boolean isOverlayShow(int overlayId)
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                data.writeInt(overlayId);
                Parcel reply = OverlayParcels.transact(this.remote, TRANSACTION_isOverlayShow, data);
                boolean result = reply.readInt() != 0;
                reply.recycle();
                return result;
            }

            public int regenOverlay(int overlayId, int type)
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                data.writeInt(overlayId);
                // type follows overlayId, the order in which the stub reads them.
                data.writeInt(type);
                Parcel reply = OverlayParcels.transact(this.remote, TRANSACTION_regenOverlay, data);
                int result = reply.readInt();
                reply.recycle();
                return result;
            }

            public VROverlayError setBlendOverlayAlpha(int overlayId, float alpha)
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                data.writeInt(overlayId);
                data.writeFloat(alpha);
                Parcel reply = OverlayParcels.transact(this.remote, TRANSACTION_setBlendOverlayAlpha, data);
                VROverlayError result = OverlayParcels.read(reply, VROverlayError.CREATOR);
                reply.recycle();
                return result;
            }

            public VROverlayError setBlendOverlayColor(int overlayId, float red, float green, float blue)
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                data.writeInt(overlayId);
                data.writeFloat(red);
                data.writeFloat(green);
                data.writeFloat(blue);
                Parcel reply = OverlayParcels.transact(this.remote, TRANSACTION_setBlendOverlayColor, data);
                VROverlayError result = OverlayParcels.read(reply, VROverlayError.CREATOR);
                reply.recycle();
                return result;
            }

            public VROverlayError setDashboardPose(double[] pose)
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                // writeDoubleArray encodes null as length -1, so a null pose is sent without error
                // and reaches the stub as null.
                data.writeDoubleArray(pose);
                Parcel reply = OverlayParcels.transact(this.remote, TRANSACTION_setDashboardPose, data);
                VROverlayError result = OverlayParcels.read(reply, VROverlayError.CREATOR);
                reply.recycle();
                return result;
            }

            public void setGazePercentage(int percentage)
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                data.writeInt(percentage);
                // With no result to read, the reply is recycled as soon as the transaction
                // returns.
                OverlayParcels.transact(this.remote, TRANSACTION_setGazePercentage, data).recycle();
            }

            public VROverlayError setOverlayAbsolutePosition(int overlayId, double[] position)
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                data.writeInt(overlayId);
                data.writeDoubleArray(position);
                Parcel reply = OverlayParcels.transact(this.remote, TRANSACTION_setOverlayAbsolutePosition, data);
                VROverlayError result = OverlayParcels.read(reply, VROverlayError.CREATOR);
                reply.recycle();
                return result;
            }

            public VROverlayError setOverlayFixedPosition(int overlayId, double[] position)
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                data.writeInt(overlayId);
                data.writeDoubleArray(position);
                Parcel reply = OverlayParcels.transact(this.remote, TRANSACTION_setOverlayFixedPosition, data);
                VROverlayError result = OverlayParcels.read(reply, VROverlayError.CREATOR);
                reply.recycle();
                return result;
            }

            public VROverlayError setOverlayFocus(boolean focus)
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                // The boolean is sent as 1 or 0, and the stub decodes it with != 0.
                data.writeInt(focus ? 1 : 0);
                Parcel reply = OverlayParcels.transact(this.remote, TRANSACTION_setOverlayFocus, data);
                VROverlayError result = OverlayParcels.read(reply, VROverlayError.CREATOR);
                reply.recycle();
                return result;
            }

            public VROverlayError setOverlayHeight(int overlayId, float height)
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                data.writeInt(overlayId);
                data.writeFloat(height);
                Parcel reply = OverlayParcels.transact(this.remote, TRANSACTION_setOverlayHeight, data);
                VROverlayError result = OverlayParcels.read(reply, VROverlayError.CREATOR);
                reply.recycle();
                return result;
            }

            public VROverlayError setOverlayPose(int overlayId, double[] pose)
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                data.writeInt(overlayId);
                data.writeDoubleArray(pose);
                Parcel reply = OverlayParcels.transact(this.remote, TRANSACTION_setOverlayPose, data);
                VROverlayError result = OverlayParcels.read(reply, VROverlayError.CREATOR);
                reply.recycle();
                return result;
            }

            public VROverlayError setOverlaySize(int overlayId, float size)
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                data.writeInt(overlayId);
                data.writeFloat(size);
                Parcel reply = OverlayParcels.transact(this.remote, TRANSACTION_setOverlaySize, data);
                VROverlayError result = OverlayParcels.read(reply, VROverlayError.CREATOR);
                reply.recycle();
                return result;
            }

            public VROverlayError setOverlayWidth(int overlayId, float width)
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                data.writeInt(overlayId);
                data.writeFloat(width);
                Parcel reply = OverlayParcels.transact(this.remote, TRANSACTION_setOverlayWidth, data);
                VROverlayError result = OverlayParcels.read(reply, VROverlayError.CREATOR);
                reply.recycle();
                return result;
            }

            public VROverlayError setShadowAlpha(float alpha)
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                data.writeFloat(alpha);
                Parcel reply = OverlayParcels.transact(this.remote, TRANSACTION_setShadowAlpha, data);
                VROverlayError result = OverlayParcels.read(reply, VROverlayError.CREATOR);
                reply.recycle();
                return result;
            }

            public VROverlayError setShowShadow(int overlayId, boolean show)
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                data.writeInt(overlayId);
                // The show flag follows overlayId as an int 1 or 0.
                data.writeInt(show ? 1 : 0);
                Parcel reply = OverlayParcels.transact(this.remote, TRANSACTION_setShowShadow, data);
                VROverlayError result = OverlayParcels.read(reply, VROverlayError.CREATOR);
                reply.recycle();
                return result;
            }

            public VROverlayError setSystemOverlayDuration(int duration)
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                // duration travels as a raw int with no range check on this side, so any value,
                // including a negative one, reaches the implementation.
                data.writeInt(duration);
                Parcel reply = OverlayParcels.transact(this.remote, TRANSACTION_setSystemOverlayDuration, data);
                VROverlayError result = OverlayParcels.read(reply, VROverlayError.CREATOR);
                reply.recycle();
                return result;
            }

            public VROverlayError showDashboard()
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                Parcel reply = OverlayParcels.transact(this.remote, TRANSACTION_showDashboard, data);
                VROverlayError result = OverlayParcels.read(reply, VROverlayError.CREATOR);
                reply.recycle();
                return result;
            }

            public VROverlayError showOverlay(int overlayId)
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                data.writeInt(overlayId);
                Parcel reply = OverlayParcels.transact(this.remote, TRANSACTION_showOverlay, data);
                VROverlayError result = OverlayParcels.read(reply, VROverlayError.CREATOR);
                reply.recycle();
                return result;
            }

            public VROverlayError triggerRecenter()
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                // No arguments are written, so the parcel carries only what obtain put into it.
                Parcel reply = OverlayParcels.transact(this.remote, TRANSACTION_triggerRecenter, data);
                VROverlayError result = OverlayParcels.read(reply, VROverlayError.CREATOR);
                reply.recycle();
                return result;
            }
        }
    }
}
