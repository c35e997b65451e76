/*
 * Turns each overlay-manager call into a binder transaction and back again. Stub is the server
 * half: onTransact checks the descriptor, reads each method's arguments in parameter order, calls
 * the implementation, and writes the result after a no-exception header. Proxy is the client half,
 * returned by Stub.asInterface for a remote binder; it writes arguments in the same order under
 * the same code and reads the reply back. Binder-typed arguments and results travel as raw binders
 * and are rewrapped on arrival with the matching interface's Stub.asInterface. Both halves share
 * the codes, the descriptor and every argument order, so a change to one method must be made to
 * the interface, the stub case and the proxy together.
 */
package com.htc.vr.sdk.overlay;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.htc.vr.sdk.VREventType;
import com.htc.vr.sdk.VRInputId;

/**
 * Binder interface of the VR runtime's overlay service manager (com.htc.vr.core.server/.VROverlayServiceManager).
 * Overlay services reach it to create, show and place overlays and to get the VR activity's callback;
 * the VR activity reaches it to register that callback and to pass on its input and life cycle events.
 * Overlay ids come from genOverlayWithName; -1 means none.
 */
public interface IVROverlayServiceManager
        extends IInterface
{
    /**
     * Returns a new overlay id for the named service; the string is written before the type int,
     * and the id comes back as a plain int.
     */
    public abstract int genOverlayWithName(String serviceName, int type)
            throws RemoteException;

    /**
     * Takes an existing id and a type and returns the int id the server produces; the proxy does
     * not compare it with the old one.
     */
    public abstract int regenOverlay(int oldOverlayId, int type)
            throws RemoteException;

    /**
     * This call and the other VROverlayError-returning calls send their result through
     * OverlayParcels.write on the stub side and read it back with VROverlayError.CREATOR in the
     * proxy.
     */
    public abstract VROverlayError delOverlay(int overlayId)
            throws RemoteException;

    public abstract VROverlayError showOverlay(int overlayId)
            throws RemoteException;

    public abstract VROverlayError hideOverlay(int overlayId)
            throws RemoteException;

    /**
     * Visibility comes back as an int, 1 for shown; the proxy maps any nonzero value to true.
     */
    public abstract boolean isOverlayShow(int overlayId)
            throws RemoteException;

    /**
     * Width, height and size each send the overlay id and then one float; neither half checks the
     * value's range.
     */
    public abstract VROverlayError setOverlayWidth(int overlayId, float width)
            throws RemoteException;

    public abstract VROverlayError setOverlayHeight(int overlayId, float height)
            throws RemoteException;

    public abstract VROverlayError setOverlaySize(int overlayId, float size)
            throws RemoteException;

    /**
     * Colour goes as three floats in the order red, green, blue after the id, and the stub reads
     * them back left to right in that same order.
     */
    public abstract VROverlayError setBlendOverlayColor(int overlayId, float red, float green, float blue)
            throws RemoteException;

    /**
     * Alpha passes through as a float with no range check in either half.
     */
    public abstract VROverlayError setBlendOverlayAlpha(int overlayId, float alpha)
            throws RemoteException;

    public abstract float getBlendOverlayAlpha(int overlayId)
            throws RemoteException;

    /**
     * Returned as a float array whose length the server decides; a null array is written with
     * length -1 and arrives as null, so callers must handle null.
     */
    public abstract float[] getBlendOverlayColor(int overlayId)
            throws RemoteException;

    /**
     * The three placement setters each send the id, then a length-prefixed double array; neither
     * half checks the length, so the layout of the values is fixed only by the server
     * implementation.
     */
    public abstract VROverlayError setOverlayAbsolutePosition(int overlayId, double[] position)
            throws RemoteException;

    public abstract VROverlayError setOverlayFixedPosition(int overlayId, double[] position)
            throws RemoteException;

    public abstract VROverlayError setOverlayPose(int overlayId, double[] pose)
            throws RemoteException;

    /**
     * Returns a plain int from the server; this interface gives its values no meaning.
     */
    public abstract int getOverlayTransformType(int overlayId)
            throws RemoteException;

    /**
     * Read back as float[] while setOverlayFixedPosition sends double[], so the values return at
     * float precision.
     */
    public abstract float[] getOverlayFixedPosition(int overlayId)
            throws RemoteException;

    /**
     * Takes no overlay id; the flag is sent as int 1 or 0.
     */
    public abstract VROverlayError setOverlayFocus(boolean focus)
            throws RemoteException;

    /**
     * Like setOverlayFocus, this carries no overlay id, only the float.
     */
    public abstract VROverlayError setShadowAlpha(float alpha)
            throws RemoteException;

    /**
     * The callback is sent as its binder and rewrapped on the server side with
     * IVROverlayEventCallback.Stub.asInterface, so a server in another process holds a proxy to
     * the service's stub. A null callback is sent as a null binder and arrives as null.
     */
    public abstract void registerEventCallback(String serviceName, IVROverlayEventCallback callback)
            throws RemoteException;

    /**
     * Sends only the service name string and no binder, so matching it to a registration rests on
     * the name alone.
     */
    public abstract void unRegisterEventCallback(String serviceName)
            throws RemoteException;

    /**
     * The reply carries a binder that is wrapped on arrival by
     * IVROverlayActivityCallback.Stub.asInterface; a null result on the server side reaches the
     * caller as null.
     */
    public abstract IVROverlayActivityCallback getActivityCallback()
            throws RemoteException;

    /**
     * Handled like getActivityCallback, but wrapped with IVRDashboardService.Stub.asInterface.
     */
    public abstract IVRDashboardService getDashboardServiceCallback()
            throws RemoteException;

    /**
     * A boolean query with no arguments; the answer travels as an int.
     */
    public abstract boolean isCurrentVRActivityDied()
            throws RemoteException;

    /**
     * No arguments and no result; only the token and the code reach the server.
     */
    public abstract void notifyActivityCallbackDied()
            throws RemoteException;

    /**
     * The status Parcelable is written through OverlayParcels and read back with
     * VRActivityStatus.CREATOR.
     */
    public abstract VRActivityStatus getVRActivityStatus()
            throws RemoteException;

    public abstract boolean isNoShowDashboardInCurrentVRActivity()
            throws RemoteException;

    /**
     * The package name is written before the class name; swapping them in a caller would still
     * marshal without error because both are strings.
     */
    public abstract boolean startVROverlayService(String packageName, String className)
            throws RemoteException;

    public abstract boolean stopVROverlayService(String packageName, String className)
            throws RemoteException;

    /**
     * Returned as a typed array: a null array arrives as null, and a null element arrives as a
     * null entry, so callers should check both.
     */
    public abstract VROverlayServiceStatus[] getVROverlayServices()
            throws RemoteException;

    /**
     * The version string is written first, then the callback's binder, which arrives rewrapped
     * with IVROverlayActivityCallback.Stub.asInterface.
     */
    public abstract void registerCallbackVersion(String version, IVROverlayActivityCallback callback)
            throws RemoteException;

    /**
     * This method and the ones through onOverlayDismiss share their argument layouts with the
     * same-named methods of IVROverlayEventCallback, but their transaction codes differ (33 to 43
     * here), so the two interfaces' parcels are not interchangeable.
     */
    public abstract void onButtonEvent(VREventType eventType, VRInputId inputId)
            throws RemoteException;

    public abstract void onButtonDeviceEvent(VREventType eventType, VRInputId inputId, int deviceId)
            throws RemoteException;

    public abstract void onRayEvent(int overlayId, float u, float v, int deviceId)
            throws RemoteException;

    public abstract void onDefaultTriggerIdChanged(VRInputId inputId)
            throws RemoteException;

    public abstract void onVROverlayDestroy()
            throws RemoteException;

    public abstract void onVROverlayPause()
            throws RemoteException;

    public abstract void onVROverlayResume()
            throws RemoteException;

    /**
     * The method of the same shape in IVROverlayEventCallback is named onGazeTriggerChange.
     */
    public abstract void onGazeTriggerTypeChange(int type)
            throws RemoteException;

    public abstract void onInteractionModeChange(int mode)
            throws RemoteException;

    public abstract void onOverlayShow(int overlayId)
            throws RemoteException;

    public abstract void onOverlayDismiss(int overlayId)
            throws RemoteException;

    /**
     * Takes nothing and returns nothing; the call carries just the token and its code.
     */
    public abstract void triggerClientReady()
            throws RemoteException;

    /**
     * The manager implementation extends this; remote calls arrive through onTransact on a binder
     * thread, while same-process callers get this object from asInterface and call it directly.
     */
    public static abstract class Stub extends Binder
            implements IVROverlayServiceManager
    {
        /**
         * Distinct from IVROverlayEventCallback's descriptor, so enforceInterface rejects a parcel
         * built for that interface with a SecurityException.
         */
        private static final String DESCRIPTOR = "com.htc.vr.sdk.overlay.IVROverlayServiceManager";
        /**
         * Wire codes, one per method in declaration order. Both sides must use the same numbers.
         */
        static final int TRANSACTION_genOverlayWithName = 1;
        static final int TRANSACTION_regenOverlay = 2;
        static final int TRANSACTION_delOverlay = 3;
        static final int TRANSACTION_showOverlay = 4;
        static final int TRANSACTION_hideOverlay = 5;
        static final int TRANSACTION_isOverlayShow = 6;
        static final int TRANSACTION_setOverlayWidth = 7;
        static final int TRANSACTION_setOverlayHeight = 8;
        static final int TRANSACTION_setOverlaySize = 9;
        static final int TRANSACTION_setBlendOverlayColor = 10;
        static final int TRANSACTION_setBlendOverlayAlpha = 11;
        static final int TRANSACTION_getBlendOverlayAlpha = 12;
        static final int TRANSACTION_getBlendOverlayColor = 13;
        static final int TRANSACTION_setOverlayAbsolutePosition = 14;
        static final int TRANSACTION_setOverlayFixedPosition = 15;
        static final int TRANSACTION_setOverlayPose = 16;
        static final int TRANSACTION_getOverlayTransformType = 17;
        static final int TRANSACTION_getOverlayFixedPosition = 18;
        static final int TRANSACTION_setOverlayFocus = 19;
        static final int TRANSACTION_setShadowAlpha = 20;
        /**
         * Codes 21 to 32 cover callback registration, activity status queries, and starting,
         * stopping and listing overlay services.
         */
        static final int TRANSACTION_registerEventCallback = 21;
        static final int TRANSACTION_unRegisterEventCallback = 22;
        static final int TRANSACTION_getActivityCallback = 23;
        static final int TRANSACTION_getDashboardServiceCallback = 24;
        static final int TRANSACTION_isCurrentVRActivityDied = 25;
        static final int TRANSACTION_notifyActivityCallbackDied = 26;
        static final int TRANSACTION_getVRActivityStatus = 27;
        static final int TRANSACTION_isNoShowDashboardInCurrentVRActivity = 28;
        static final int TRANSACTION_startVROverlayService = 29;
        static final int TRANSACTION_stopVROverlayService = 30;
        static final int TRANSACTION_getVROverlayServices = 31;
        static final int TRANSACTION_registerCallbackVersion = 32;
        /**
         * Codes 33 to 43 are the relayed input and life-cycle events; 44 (triggerClientReady) is
         * the highest code this stub handles.
         */
        static final int TRANSACTION_onButtonEvent = 33;
        static final int TRANSACTION_onButtonDeviceEvent = 34;
        static final int TRANSACTION_onRayEvent = 35;
        static final int TRANSACTION_onDefaultTriggerIdChanged = 36;
        static final int TRANSACTION_onVROverlayDestroy = 37;
        static final int TRANSACTION_onVROverlayPause = 38;
        static final int TRANSACTION_onVROverlayResume = 39;
        static final int TRANSACTION_onGazeTriggerTypeChange = 40;
        static final int TRANSACTION_onInteractionModeChange = 41;
        static final int TRANSACTION_onOverlayShow = 42;
        static final int TRANSACTION_onOverlayDismiss = 43;
        static final int TRANSACTION_triggerClientReady = 44;

        public Stub()
        {
            // Same-process callers get this object back from asInterface instead of a proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the local object when it is in the same process.
         * Otherwise it returns a proxy that marshals each call.
         */
        public static IVROverlayServiceManager asInterface(IBinder binder)
        {
            // A null binder yields null rather than a proxy, so callers must null-check the
            // result.
            if (binder == null)
                return null;
            // Returns the object registered by attachInterface only when the binder lives in this
            // process; otherwise null.
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if ((localInterface != null) && ((localInterface instanceof IVROverlayServiceManager)))
                return (IVROverlayServiceManager)localInterface;
            // A fresh Proxy on every call; wrappers for the same binder are not identical, so
            // compare their asBinder() results.
            return new Proxy(binder);
        }

        public IBinder asBinder()
        {
            // The stub is itself the Binder passed to other processes.
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            // Each case follows one pattern: check the token, read the arguments left to right,
            // call the implementation, write the header, then write any result.
            switch (code)
            {
                default:
                    // Codes not listed, including anything above 44, go to Binder.onTransact,
                    // which returns false for codes it does not know.
                    return super.onTransact(code, data, reply, flags);
                // Descriptor query: replies with the interface name without checking a token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_genOverlayWithName:
                {
                    // Must precede every read, since the token sits at the front of the parcel.
                    data.enforceInterface(DESCRIPTOR);
                    // The service name string is read before the type int because Java evaluates
                    // arguments left to right, matching the proxy's write order.
                    int result = genOverlayWithName(data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_regenOverlay:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // The old id is read before the type, in parameter order.
                    int result = regenOverlay(data.readInt(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_delOverlay:
                {
                    data.enforceInterface(DESCRIPTOR);
                    VROverlayError result = delOverlay(data.readInt());
                    reply.writeNoException();
                    // The error object follows the no-exception header, and the proxy reads it
                    // back with VROverlayError.CREATOR in that order.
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
                case TRANSACTION_hideOverlay:
                {
                    data.enforceInterface(DESCRIPTOR);
                    VROverlayError result = hideOverlay(data.readInt());
                    reply.writeNoException();
                    OverlayParcels.write(reply, result);
                    return true;
                }
                case TRANSACTION_isOverlayShow:
                {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isOverlayShow(data.readInt());
                    reply.writeNoException();
                    // true becomes 1 and false becomes 0 on the wire.
                    reply.writeInt(result ? 1 : 0);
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
                case TRANSACTION_setOverlayHeight:
                {
                    data.enforceInterface(DESCRIPTOR);
                    VROverlayError result = setOverlayHeight(data.readInt(), data.readFloat());
                    reply.writeNoException();
                    OverlayParcels.write(reply, result);
                    return true;
                }
                case TRANSACTION_setOverlaySize:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // The overlay id int comes before the float, as Proxy.setOverlaySize writes
                    // them.
                    VROverlayError result = setOverlaySize(data.readInt(), data.readFloat());
                    reply.writeNoException();
                    OverlayParcels.write(reply, result);
                    return true;
                }
                case TRANSACTION_setBlendOverlayColor:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // Red, green and blue are read left to right after the id; for example (2, 1f,
                    // 0.5f, 0f) reaches the implementation unchanged.
                    VROverlayError result = setBlendOverlayColor(data.readInt(), data.readFloat(), data.readFloat(), data.readFloat());
                    reply.writeNoException();
                    OverlayParcels.write(reply, result);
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
                    // writeFloatArray writes the length, then each float; a null array is written
                    // as length -1.
                    reply.writeFloatArray(result);
                    return true;
                }
                case TRANSACTION_setOverlayAbsolutePosition:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // createDoubleArray builds a new array of the sent length, or returns null
                    // when the proxy sent a null array.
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
                case TRANSACTION_setOverlayPose:
                {
                    data.enforceInterface(DESCRIPTOR);
                    VROverlayError result = setOverlayPose(data.readInt(), data.createDoubleArray());
                    reply.writeNoException();
                    OverlayParcels.write(reply, result);
                    return true;
                }
                case TRANSACTION_getOverlayTransformType:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // The int result follows the header, as Proxy.getOverlayTransformType reads
                    // it.
                    int result = getOverlayTransformType(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getOverlayFixedPosition:
                {
                    data.enforceInterface(DESCRIPTOR);
                    float[] result = getOverlayFixedPosition(data.readInt());
                    reply.writeNoException();
                    reply.writeFloatArray(result);
                    return true;
                }
                case TRANSACTION_setOverlayFocus:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // Any nonzero int becomes true, matching the proxy's 1 for true.
                    VROverlayError result = setOverlayFocus(data.readInt() != 0);
                    reply.writeNoException();
                    OverlayParcels.write(reply, result);
                    return true;
                }
                case TRANSACTION_setShadowAlpha:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // Only a float is read here; this call carries no overlay id.
                    VROverlayError result = setShadowAlpha(data.readFloat());
                    reply.writeNoException();
                    OverlayParcels.write(reply, result);
                    return true;
                }
                case TRANSACTION_registerEventCallback:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // readStrongBinder returns the sender's binder; asInterface turns it into the
                    // local stub when it lives in this process, a proxy when it does not, and null
                    // for a null binder.
                    registerEventCallback(data.readString(), IVROverlayEventCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unRegisterEventCallback:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // Only the service name is read; no binder accompanies it.
                    unRegisterEventCallback(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getActivityCallback:
                {
                    data.enforceInterface(DESCRIPTOR);
                    IVROverlayActivityCallback result = getActivityCallback();
                    reply.writeNoException();
                    // A null callback is written as a null binder, so the caller's asInterface
                    // returns null rather than a proxy.
                    reply.writeStrongBinder(result != null ? result.asBinder() : null);
                    return true;
                }
                case TRANSACTION_getDashboardServiceCallback:
                {
                    data.enforceInterface(DESCRIPTOR);
                    IVRDashboardService result = getDashboardServiceCallback();
                    reply.writeNoException();
                    // Same null handling as getActivityCallback, for the dashboard service binder.
                    reply.writeStrongBinder(result != null ? result.asBinder() : null);
                    return true;
                }
                case TRANSACTION_isCurrentVRActivityDied:
                {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isCurrentVRActivityDied();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_notifyActivityCallbackDied:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // Argument-free: the token check is the only read before the call.
                    notifyActivityCallbackDied();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getVRActivityStatus:
                {
                    data.enforceInterface(DESCRIPTOR);
                    VRActivityStatus result = getVRActivityStatus();
                    reply.writeNoException();
                    // The status Parcelable follows the header and is read back with
                    // VRActivityStatus.CREATOR.
                    OverlayParcels.write(reply, result);
                    return true;
                }
                case TRANSACTION_isNoShowDashboardInCurrentVRActivity:
                {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isNoShowDashboardInCurrentVRActivity();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_startVROverlayService:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // The package name is read before the class name, in parameter order.
                    boolean result = startVROverlayService(data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_stopVROverlayService:
                {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = stopVROverlayService(data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getVROverlayServices:
                {
                    data.enforceInterface(DESCRIPTOR);
                    VROverlayServiceStatus[] result = getVROverlayServices();
                    reply.writeNoException();
                    // Flags 0 write each element plainly; writeTypedArray puts the length first
                    // and a presence marker before each element, so null entries survive the trip.
                    reply.writeTypedArray(result, 0);
                    return true;
                }
                case TRANSACTION_registerCallbackVersion:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // The version string is read before the callback binder, matching the proxy's
                    // write order.
                    registerCallbackVersion(data.readString(), IVROverlayActivityCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onButtonEvent:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // Left-to-right evaluation reads the event type before the input id.
                    onButtonEvent(OverlayParcels.read(data, VREventType.CREATOR), OverlayParcels.read(data, VRInputId.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onButtonDeviceEvent:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // The device index is the last value read, after both Parcelables.
                    onButtonDeviceEvent(OverlayParcels.read(data, VREventType.CREATOR), OverlayParcels.read(data, VRInputId.CREATOR), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onRayEvent:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // The reads run overlay id, u, v, then device id, mirroring Proxy.onRayEvent.
                    onRayEvent(data.readInt(), data.readFloat(), data.readFloat(), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onDefaultTriggerIdChanged:
                {
                    data.enforceInterface(DESCRIPTOR);
                    onDefaultTriggerIdChanged(OverlayParcels.read(data, VRInputId.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onVROverlayDestroy:
                {
                    data.enforceInterface(DESCRIPTOR);
                    onVROverlayDestroy();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onVROverlayPause:
                {
                    data.enforceInterface(DESCRIPTOR);
                    onVROverlayPause();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onVROverlayResume:
                {
                    data.enforceInterface(DESCRIPTOR);
                    onVROverlayResume();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onGazeTriggerTypeChange:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // The int is read and passed on unchanged; this interface gives its values no
                    // meaning.
                    onGazeTriggerTypeChange(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onInteractionModeChange:
                {
                    data.enforceInterface(DESCRIPTOR);
                    onInteractionModeChange(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onOverlayShow:
                {
                    data.enforceInterface(DESCRIPTOR);
                    onOverlayShow(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onOverlayDismiss:
                {
                    data.enforceInterface(DESCRIPTOR);
                    onOverlayDismiss(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_triggerClientReady:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // The last case: no arguments are read and the reply holds only the header.
                    triggerClientReady();
                    reply.writeNoException();
                    return true;
                }
            }
        }

        /**
         * Client-side proxy. Every call writes the token, then the arguments in parameter order,
         * and rethrows a remote exception before reading the result.
         */
        private static class Proxy
                implements IVROverlayServiceManager
        {
            /**
             * The binder to the remote manager, kept for the proxy's lifetime and returned by
             * asBinder.
             */
            private IBinder remote;

            Proxy(IBinder binder)
            {
                this.remote = binder;
            }

            public IBinder asBinder()
            {
                return this.remote;
            }

            public int genOverlayWithName(String serviceName, int type)
                    throws RemoteException
            {
                // Each call obtains its own parcel, so the proxy keeps no per-call state.
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                data.writeString(serviceName);
                data.writeInt(type);
                // The returned reply parcel is owned here and recycled once the result has been
                // read.
                Parcel reply = OverlayParcels.transact(this.remote, TRANSACTION_genOverlayWithName, data);
                // Read before recycle, because a recycled parcel returns to the pool and must not
                // be read afterwards.
                int result = reply.readInt();
                reply.recycle();
                return result;
            }

            public int regenOverlay(int oldOverlayId, int type)
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                data.writeInt(oldOverlayId);
                data.writeInt(type);
                Parcel reply = OverlayParcels.transact(this.remote, TRANSACTION_regenOverlay, data);
                int result = reply.readInt();
                reply.recycle();
                return result;
            }

            public VROverlayError delOverlay(int overlayId)
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                data.writeInt(overlayId);
                Parcel reply = OverlayParcels.transact(this.remote, TRANSACTION_delOverlay, data);
                // Reads the error object with its CREATOR, mirroring OverlayParcels.write on the
                // stub side.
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

            public boolean isOverlayShow(int overlayId)
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                data.writeInt(overlayId);
                Parcel reply = OverlayParcels.transact(this.remote, TRANSACTION_isOverlayShow, data);
                // Any nonzero int reads as true.
                boolean result = reply.readInt() != 0;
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

            public VROverlayError setBlendOverlayColor(int overlayId, float red, float green, float blue)
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                data.writeInt(overlayId);
                // Written in the order red, green, blue; the stub reads them back in that same
                // order.
                data.writeFloat(red);
                data.writeFloat(green);
                data.writeFloat(blue);
                Parcel reply = OverlayParcels.transact(this.remote, TRANSACTION_setBlendOverlayColor, data);
                VROverlayError result = OverlayParcels.read(reply, VROverlayError.CREATOR);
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
                // createFloatArray returns null when the server wrote a null array, so the caller
                // may receive null.
                float[] result = reply.createFloatArray();
                reply.recycle();
                return result;
            }

            public VROverlayError setOverlayAbsolutePosition(int overlayId, double[] position)
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                data.writeInt(overlayId);
                // writeDoubleArray writes the length, then each double; a null array is sent as
                // length -1 and arrives as null.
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

            public float[] getOverlayFixedPosition(int overlayId)
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                data.writeInt(overlayId);
                Parcel reply = OverlayParcels.transact(this.remote, TRANSACTION_getOverlayFixedPosition, data);
                // Returns floats even though the setter sends doubles, so precision is lost on the
                // round trip.
                float[] result = reply.createFloatArray();
                reply.recycle();
                return result;
            }

            public VROverlayError setOverlayFocus(boolean focus)
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                // The flag is encoded as 1 or 0.
                data.writeInt(focus ? 1 : 0);
                Parcel reply = OverlayParcels.transact(this.remote, TRANSACTION_setOverlayFocus, data);
                VROverlayError result = OverlayParcels.read(reply, VROverlayError.CREATOR);
                reply.recycle();
                return result;
            }

            public VROverlayError setShadowAlpha(float alpha)
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                // Only the float is written; no overlay id is sent.
                data.writeFloat(alpha);
                Parcel reply = OverlayParcels.transact(this.remote, TRANSACTION_setShadowAlpha, data);
                VROverlayError result = OverlayParcels.read(reply, VROverlayError.CREATOR);
                reply.recycle();
                return result;
            }

            public void registerEventCallback(String serviceName, IVROverlayEventCallback callback)
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                data.writeString(serviceName);
                // A null callback is sent as a null binder instead of calling asBinder on null.
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                OverlayParcels.transact(this.remote, TRANSACTION_registerEventCallback, data).recycle();
            }

            public void unRegisterEventCallback(String serviceName)
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                data.writeString(serviceName);
                // Only the name is sent, with no binder.
                OverlayParcels.transact(this.remote, TRANSACTION_unRegisterEventCallback, data).recycle();
            }

            public IVROverlayActivityCallback getActivityCallback()
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                Parcel reply = OverlayParcels.transact(this.remote, TRANSACTION_getActivityCallback, data);
                // asInterface gives a proxy for a remote callback, the local object for one in
                // this process, or null for a null binder.
                IVROverlayActivityCallback result = IVROverlayActivityCallback.Stub.asInterface(reply.readStrongBinder());
                reply.recycle();
                return result;
            }

            public IVRDashboardService getDashboardServiceCallback()
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                Parcel reply = OverlayParcels.transact(this.remote, TRANSACTION_getDashboardServiceCallback, data);
                // Wrapped the same way, using IVRDashboardService.Stub.asInterface.
                IVRDashboardService result = IVRDashboardService.Stub.asInterface(reply.readStrongBinder());
                reply.recycle();
                return result;
            }

            public boolean isCurrentVRActivityDied()
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                Parcel reply = OverlayParcels.transact(this.remote, TRANSACTION_isCurrentVRActivityDied, data);
                boolean result = reply.readInt() != 0;
                reply.recycle();
                return result;
            }

            public void notifyActivityCallbackDied()
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                // The reply holds no value, so it is recycled at once.
                OverlayParcels.transact(this.remote, TRANSACTION_notifyActivityCallbackDied, data).recycle();
            }

            public VRActivityStatus getVRActivityStatus()
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                Parcel reply = OverlayParcels.transact(this.remote, TRANSACTION_getVRActivityStatus, data);
                // Reads the status with its CREATOR, mirroring the stub's OverlayParcels.write.
                VRActivityStatus result = OverlayParcels.read(reply, VRActivityStatus.CREATOR);
                reply.recycle();
                return result;
            }

            public boolean isNoShowDashboardInCurrentVRActivity()
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                Parcel reply = OverlayParcels.transact(this.remote, TRANSACTION_isNoShowDashboardInCurrentVRActivity, data);
                boolean result = reply.readInt() != 0;
                reply.recycle();
                return result;
            }

            public boolean startVROverlayService(String packageName, String className)
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                data.writeString(packageName);
                data.writeString(className);
                Parcel reply = OverlayParcels.transact(this.remote, TRANSACTION_startVROverlayService, data);
                // Any nonzero int reads as true.
                boolean result = reply.readInt() != 0;
                reply.recycle();
                return result;
            }

            public boolean stopVROverlayService(String packageName, String className)
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                data.writeString(packageName);
                data.writeString(className);
                Parcel reply = OverlayParcels.transact(this.remote, TRANSACTION_stopVROverlayService, data);
                boolean result = reply.readInt() != 0;
                reply.recycle();
                return result;
            }

            public VROverlayServiceStatus[] getVROverlayServices()
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                Parcel reply = OverlayParcels.transact(this.remote, TRANSACTION_getVROverlayServices, data);
                // createTypedArray rebuilds each element with VROverlayServiceStatus.CREATOR; a
                // null array marker gives null, and a null element marker gives a null entry.
                VROverlayServiceStatus[] result = reply.createTypedArray(VROverlayServiceStatus.CREATOR);
                reply.recycle();
                return result;
            }

            public void registerCallbackVersion(String version, IVROverlayActivityCallback callback)
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                data.writeString(version);
                // The callback goes as its binder, with null sent as a null binder.
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                OverlayParcels.transact(this.remote, TRANSACTION_registerCallbackVersion, data).recycle();
            }

            public void onButtonEvent(VREventType eventType, VRInputId inputId)
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                // The event type is written before the input id, the order the stub reads them.
                OverlayParcels.write(data, eventType);
                OverlayParcels.write(data, inputId);
                OverlayParcels.transact(this.remote, TRANSACTION_onButtonEvent, data).recycle();
            }

            public void onButtonDeviceEvent(VREventType eventType, VRInputId inputId, int deviceId)
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                OverlayParcels.write(data, eventType);
                OverlayParcels.write(data, inputId);
                // The device index is appended after both Parcelables.
                data.writeInt(deviceId);
                OverlayParcels.transact(this.remote, TRANSACTION_onButtonDeviceEvent, data).recycle();
            }

            public void onRayEvent(int overlayId, float u, float v, int deviceId)
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                // Written as int, float, float, int; for example (3, 0.25f, 0.75f, 1) is read back
                // in that order.
                data.writeInt(overlayId);
                data.writeFloat(u);
                data.writeFloat(v);
                data.writeInt(deviceId);
                OverlayParcels.transact(this.remote, TRANSACTION_onRayEvent, data).recycle();
            }

            public void onDefaultTriggerIdChanged(VRInputId inputId)
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                OverlayParcels.write(data, inputId);
                OverlayParcels.transact(this.remote, TRANSACTION_onDefaultTriggerIdChanged, data).recycle();
            }

            public void onVROverlayDestroy()
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                OverlayParcels.transact(this.remote, TRANSACTION_onVROverlayDestroy, data).recycle();
            }

            public void onVROverlayPause()
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                OverlayParcels.transact(this.remote, TRANSACTION_onVROverlayPause, data).recycle();
            }

            public void onVROverlayResume()
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                OverlayParcels.transact(this.remote, TRANSACTION_onVROverlayResume, data).recycle();
            }

            public void onGazeTriggerTypeChange(int type)
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                data.writeInt(type);
                // The type int is sent unchanged under code 40.
                OverlayParcels.transact(this.remote, TRANSACTION_onGazeTriggerTypeChange, data).recycle();
            }

            public void onInteractionModeChange(int mode)
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                data.writeInt(mode);
                OverlayParcels.transact(this.remote, TRANSACTION_onInteractionModeChange, data).recycle();
            }

            public void onOverlayShow(int overlayId)
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                data.writeInt(overlayId);
                OverlayParcels.transact(this.remote, TRANSACTION_onOverlayShow, data).recycle();
            }

            public void onOverlayDismiss(int overlayId)
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                data.writeInt(overlayId);
                OverlayParcels.transact(this.remote, TRANSACTION_onOverlayDismiss, data).recycle();
            }

            public void triggerClientReady()
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                // The last proxy call: only the token and code 44 are sent, and the empty reply is
                // recycled at once.
                OverlayParcels.transact(this.remote, TRANSACTION_triggerClientReady, data).recycle();
            }
        }
    }
}
