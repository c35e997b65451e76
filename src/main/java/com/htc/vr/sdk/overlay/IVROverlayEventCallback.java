/*
 * Defines the cross-process channel the overlay runtime uses to push life-cycle changes, button
 * and ray input, and show or dismiss notices into an overlay service, plus two queries that read
 * the service's overlay id and dashboard-tab flag. The service side subclasses Stub and implements
 * the abstract methods, and Stub.onTransact unpacks each incoming parcel and calls them. The
 * calling side gets a Proxy from Stub.asInterface, which packs the arguments into a parcel under
 * the matching transaction code. Proxy writes and onTransact reads each method's arguments in one
 * fixed order, and both ends key on the same descriptor string and code numbers, so any change
 * must be made to both halves together.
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
 * Binder interface each overlay service registers with the overlay service manager
 * (registerEventCallback). The runtime calls it with the VR activity's life cycle and input:
 * rays carry (overlay id or -1, u, v from the bottom, device index or -1 for gaze).
 */
public interface IVROverlayEventCallback
        extends IInterface
{
    /**
     * Pause and the other argument-free notifications (resume, server show and hide, activity
     * changed, destroy) carry only the interface token; the stub calls the method and answers with
     * an empty success reply.
     */
    public abstract void onVROverlayPause()
            throws RemoteException;

    public abstract void onVROverlayResume()
            throws RemoteException;

    public abstract void onDisable(int overlayId)
            throws RemoteException;

    public abstract void onTrigger(int overlayId)
            throws RemoteException;

    /**
     * Both arguments are Parcelables; the proxy writes the event type before the input id, and the
     * stub reads them with each type's CREATOR in that same order.
     */
    public abstract void onButtonEvent(VREventType eventType, VRInputId inputId)
            throws RemoteException;

    /**
     * The wire layout is int, float, float, int in parameter order; swapping u and v in either
     * half would marshal without any error because both are floats.
     */
    public abstract void onRayEvent(int overlayId, float u, float v, int deviceId)
            throws RemoteException;

    /**
     * Same layout as onButtonEvent, with the device index appended as a trailing int.
     */
    public abstract void onButtonDeviceEvent(VREventType eventType, VRInputId inputId, int deviceId)
            throws RemoteException;

    /**
     * One of only two methods here whose reply carries a value: an int written after the
     * no-exception header.
     */
    public abstract int getVROverlayId()
            throws RemoteException;

    /**
     * Sent as an int, 1 for true and 0 for false; the proxy treats any nonzero int as true.
     */
    public abstract boolean isDashboardTab()
            throws RemoteException;

    /**
     * The mode int passes through both halves unchanged; this interface gives its values no
     * meaning.
     */
    public abstract void onInteractionModeChange(int mode)
            throws RemoteException;

    public abstract void notifyServerShow()
            throws RemoteException;

    public abstract void notifyServerHide()
            throws RemoteException;

    public abstract void onVRActivityChanged()
            throws RemoteException;

    /**
     * The manager interface declares a method of the same shape under the name
     * onGazeTriggerTypeChange, with a different transaction code.
     */
    public abstract void onGazeTriggerChange(int type)
            throws RemoteException;

    public abstract void onVROverlayDestroy()
            throws RemoteException;

    /**
     * A single Parcelable argument, read back on the stub side with VRInputId.CREATOR.
     */
    public abstract void onDefaultTriggerIdChanged(VRInputId inputId)
            throws RemoteException;

    /**
     * Show and dismiss each carry just the overlay id as one int.
     */
    public abstract void onOverlayShow(int overlayId)
            throws RemoteException;

    public abstract void onOverlayDismiss(int overlayId)
            throws RemoteException;

    /**
     * Receiving half: an overlay service extends this, implements the abstract methods and hands
     * the instance out as a binder; remote calls arrive through onTransact on a binder thread,
     * while same-process callers call the methods directly.
     */
    public static abstract class Stub extends Binder
            implements IVROverlayEventCallback
    {
        /**
         * Every incoming parcel must start with this exact string, or enforceInterface throws
         * SecurityException before any argument is read; it differs from the manager interface's
         * descriptor, so a parcel built for one is rejected by the other.
         */
        private static final String DESCRIPTOR = "com.htc.vr.sdk.overlay.IVROverlayEventCallback";
        /**
         * Wire codes, one per method in declaration order. Both sides must use the same numbers.
         */
        static final int TRANSACTION_onVROverlayPause = 1;
        static final int TRANSACTION_onVROverlayResume = 2;
        static final int TRANSACTION_onDisable = 3;
        static final int TRANSACTION_onTrigger = 4;
        static final int TRANSACTION_onButtonEvent = 5;
        static final int TRANSACTION_onRayEvent = 6;
        static final int TRANSACTION_onButtonDeviceEvent = 7;
        /**
         * Codes 8 and 9 are the two query calls; every other code here is a notification with an
         * empty reply.
         */
        static final int TRANSACTION_getVROverlayId = 8;
        static final int TRANSACTION_isDashboardTab = 9;
        static final int TRANSACTION_onInteractionModeChange = 10;
        static final int TRANSACTION_notifyServerShow = 11;
        static final int TRANSACTION_notifyServerHide = 12;
        static final int TRANSACTION_onVRActivityChanged = 13;
        static final int TRANSACTION_onGazeTriggerChange = 14;
        static final int TRANSACTION_onVROverlayDestroy = 15;
        static final int TRANSACTION_onDefaultTriggerIdChanged = 16;
        static final int TRANSACTION_onOverlayShow = 17;
        static final int TRANSACTION_onOverlayDismiss = 18;

        public Stub()
        {
            // Same-process callers get this object back from asInterface instead of a proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the local object when it is in the same process.
         * Otherwise it returns a proxy that marshals each call.
         */
        public static IVROverlayEventCallback asInterface(IBinder binder)
        {
            // A null binder yields null rather than a proxy, so callers must null-check the
            // result.
            if (binder == null)
                return null;
            // queryLocalInterface returns the object registered by attachInterface only when the
            // binder lives in this process; across processes it returns null.
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            // The instanceof check keeps a local object registered under the same descriptor but
            // implementing some other interface from being cast here.
            if ((localInterface != null) && ((localInterface instanceof IVROverlayEventCallback)))
                return (IVROverlayEventCallback)localInterface;
            // A new Proxy is built on every call, so two wrappers for one binder are distinct
            // objects; compare their asBinder() results instead of the wrappers.
            return new Proxy(binder);
        }

        public IBinder asBinder()
        {
            // The stub is itself the Binder, so the object handed to other processes is this
            // instance.
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            // Each case checks the token, reads arguments in the order the proxy wrote them, calls
            // the implementation, then writes the reply header and any result.
            switch (code)
            {
                default:
                    // Binder.onTransact handles the framework's own codes and returns false for
                    // any other, telling the caller the code was not handled.
                    return super.onTransact(code, data, reply, flags);
                // Descriptor query: replies with the interface name without checking a token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onVROverlayPause:
                {
                    // This must come first: the token sits at the front of the parcel, and the
                    // argument reads that follow begin right after it.
                    data.enforceInterface(DESCRIPTOR);
                    onVROverlayPause();
                    // Written only after the call returns, so a void reply holds nothing but this
                    // header.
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
                case TRANSACTION_onDisable:
                {
                    data.enforceInterface(DESCRIPTOR);
                    onDisable(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onTrigger:
                {
                    data.enforceInterface(DESCRIPTOR);
                    onTrigger(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onButtonEvent:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the event type is read before the
                    // input id, matching the proxy's write order.
                    onButtonEvent(OverlayParcels.read(data, VREventType.CREATOR), OverlayParcels.read(data, VRInputId.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onRayEvent:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // Left-to-right evaluation reads overlay id, u, v, then device id, the order
                    // Proxy.onRayEvent writes them; for example (3, 0.25f, 0.75f, 1) arrives
                    // unchanged.
                    onRayEvent(data.readInt(), data.readFloat(), data.readFloat(), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onButtonDeviceEvent:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // The device index is read last, after both Parcelables.
                    onButtonDeviceEvent(OverlayParcels.read(data, VREventType.CREATOR), OverlayParcels.read(data, VRInputId.CREATOR), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getVROverlayId:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // The result is computed before the header is written and goes after it, which
                    // is the order Proxy.getVROverlayId reads.
                    int result = getVROverlayId();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_isDashboardTab:
                {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isDashboardTab();
                    reply.writeNoException();
                    // Booleans travel as ints: true becomes 1 and false becomes 0.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_onInteractionModeChange:
                {
                    data.enforceInterface(DESCRIPTOR);
                    onInteractionModeChange(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_notifyServerShow:
                {
                    data.enforceInterface(DESCRIPTOR);
                    notifyServerShow();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_notifyServerHide:
                {
                    data.enforceInterface(DESCRIPTOR);
                    notifyServerHide();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onVRActivityChanged:
                {
                    data.enforceInterface(DESCRIPTOR);
                    onVRActivityChanged();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onGazeTriggerChange:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // Delivered here as onGazeTriggerChange, while the manager names its
                    // counterpart onGazeTriggerTypeChange.
                    onGazeTriggerChange(data.readInt());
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
                case TRANSACTION_onDefaultTriggerIdChanged:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // The only argument is the input id Parcelable.
                    onDefaultTriggerIdChanged(OverlayParcels.read(data, VRInputId.CREATOR));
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
            }
        }

        /**
         * Client-side proxy. Every call writes the token, then the arguments in parameter order,
         * and rethrows a remote exception before reading the result.
         */
        private static class Proxy
                implements IVROverlayEventCallback
        {
            /**
             * The binder to the remote stub, kept for the proxy's lifetime and returned by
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

            public void onVROverlayPause()
                    throws RemoteException
            {
                // Each call obtains its own parcel, so the proxy keeps no per-call state between
                // calls.
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                // A void call has nothing to read from the reply, so the reply is recycled at
                // once.
                OverlayParcels.transact(this.remote, TRANSACTION_onVROverlayPause, data).recycle();
            }

            public void onVROverlayResume()
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                OverlayParcels.transact(this.remote, TRANSACTION_onVROverlayResume, data).recycle();
            }

            public void onDisable(int overlayId)
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                data.writeInt(overlayId);
                OverlayParcels.transact(this.remote, TRANSACTION_onDisable, data).recycle();
            }

            public void onTrigger(int overlayId)
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                data.writeInt(overlayId);
                OverlayParcels.transact(this.remote, TRANSACTION_onTrigger, data).recycle();
            }

            public void onButtonEvent(VREventType eventType, VRInputId inputId)
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                // Written in the order onTransact reads them: event type first, then input id.
                OverlayParcels.write(data, eventType);
                OverlayParcels.write(data, inputId);
                OverlayParcels.transact(this.remote, TRANSACTION_onButtonEvent, data).recycle();
            }

            public void onRayEvent(int overlayId, float u, float v, int deviceId)
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                data.writeInt(overlayId);
                data.writeFloat(u);
                data.writeFloat(v);
                data.writeInt(deviceId);
                OverlayParcels.transact(this.remote, TRANSACTION_onRayEvent, data).recycle();
            }

            public void onButtonDeviceEvent(VREventType eventType, VRInputId inputId, int deviceId)
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                OverlayParcels.write(data, eventType);
                OverlayParcels.write(data, inputId);
                data.writeInt(deviceId);
                OverlayParcels.transact(this.remote, TRANSACTION_onButtonDeviceEvent, data).recycle();
            }

            public int getVROverlayId()
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                Parcel reply = OverlayParcels.transact(this.remote, TRANSACTION_getVROverlayId, data);
                // The int is read before recycle, because a recycled parcel returns to the pool
                // and its contents must not be read afterwards.
                int result = reply.readInt();
                reply.recycle();
                return result;
            }

            public boolean isDashboardTab()
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                Parcel reply = OverlayParcels.transact(this.remote, TRANSACTION_isDashboardTab, data);
                // Any nonzero int reads as true, matching the stub's 1 for true.
                boolean result = reply.readInt() != 0;
                reply.recycle();
                return result;
            }

            public void onInteractionModeChange(int mode)
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                data.writeInt(mode);
                OverlayParcels.transact(this.remote, TRANSACTION_onInteractionModeChange, data).recycle();
            }

            public void notifyServerShow()
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                OverlayParcels.transact(this.remote, TRANSACTION_notifyServerShow, data).recycle();
            }

            public void notifyServerHide()
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                OverlayParcels.transact(this.remote, TRANSACTION_notifyServerHide, data).recycle();
            }

            public void onVRActivityChanged()
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                OverlayParcels.transact(this.remote, TRANSACTION_onVRActivityChanged, data).recycle();
            }

            public void onGazeTriggerChange(int type)
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                data.writeInt(type);
                OverlayParcels.transact(this.remote, TRANSACTION_onGazeTriggerChange, data).recycle();
            }

            public void onVROverlayDestroy()
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                OverlayParcels.transact(this.remote, TRANSACTION_onVROverlayDestroy, data).recycle();
            }

            public void onDefaultTriggerIdChanged(VRInputId inputId)
                    throws RemoteException
            {
                Parcel data = OverlayParcels.obtain(DESCRIPTOR);
                // Only the input id is written after the token.
                OverlayParcels.write(data, inputId);
                OverlayParcels.transact(this.remote, TRANSACTION_onDefaultTriggerIdChanged, data).recycle();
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
                // Its code 18 is the highest this stub handles; any larger code falls through to
                // Binder.onTransact.
                OverlayParcels.transact(this.remote, TRANSACTION_onOverlayDismiss, data).recycle();
            }
        }
    }
}
