// Stand-in for the VR runtime's overlay service manager (com.htc.vr.core.server/.VROverlayServiceManager).
package com.htc.vr.core.server;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.RemoteException;

import com.htc.vr.sdk.VREventType;
import com.htc.vr.sdk.VRInputId;
import com.htc.vr.sdk.overlay.IVRDashboardService;
import com.htc.vr.sdk.overlay.IVROverlayActivityCallback;
import com.htc.vr.sdk.overlay.IVROverlayEventCallback;
import com.htc.vr.sdk.overlay.IVROverlayServiceManager;
import com.htc.vr.sdk.overlay.VRActivityStatus;
import com.htc.vr.sdk.overlay.VROverlayError;
import com.htc.vr.sdk.overlay.VROverlayServiceStatus;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stands in for the VR runtime's overlay service manager, com.htc.vr.core.server/.VROverlayServiceManager
 * (a service of the runtime APK, not available here). Registered with Robolectric for that component by
 * {@link #install}. It holds the VR activity's callback (registerCallbackVersion) and passes the overlay calls
 * (create, delete, show, hide, size, blend, position, pose, focus) on to it, holds the overlay services' event
 * callbacks (registerEventCallback), passes the activity's life cycle and input on to every event callback, and
 * starts and stops overlay services.
 */
public class VROverlayServiceManager extends IVROverlayServiceManager.Stub {
    public static final ComponentName COMPONENT =
            new ComponentName("com.htc.vr.core.server", "com.htc.vr.core.server.VROverlayServiceManager");

    private final Application mApplication;
    private final Map<String, IVROverlayEventCallback> mEventCallbacks = new LinkedHashMap<>();
    private IVROverlayActivityCallback mActivityCallback;
    private boolean mActivityDied;
    private VRActivityStatus mStatus = VRActivityStatus.ON_UNKNOWN;
    private IVRDashboardService mDashboard;
    private float mShadowAlpha = 1;
    private final Map<ComponentName, ServiceController<? extends Service>> mServices = new LinkedHashMap<>();
    private final Map<ComponentName, VROverlayServiceStatus.Status> mServiceStatus = new LinkedHashMap<>();

    public VROverlayServiceManager(Application application) {
        mApplication = application;
    }

    /**
     * Creates the manager and makes bindService to the runtime's component reach it (bound by that intent only, so
     * the runtime's other services keep their own binders).
     */
    public static VROverlayServiceManager install(Application application) {
        VROverlayServiceManager manager = new VROverlayServiceManager(application);
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(COMPONENT), COMPONENT, manager);
        return manager;
    }

    /** The dashboard shell handed to dashboard tab overlays; null while there is none. */
    public synchronized void setDashboardService(IVRDashboardService dashboard) {
        mDashboard = dashboard;
    }

    public synchronized boolean hasEventCallback(String serviceName) {
        return mEventCallbacks.containsKey(serviceName);
    }

    private synchronized List<IVROverlayEventCallback> eventCallbacks() {
        return new ArrayList<>(mEventCallbacks.values());
    }

    interface Event {
        void send(IVROverlayEventCallback callback) throws RemoteException;
    }

    // Outside the lock: the overlay services call back into the manager while they handle an event.
    private void fanOut(Event event) {
        for (IVROverlayEventCallback callback : eventCallbacks()) {
            try {
                event.send(callback);
            } catch (RemoteException e) {
                synchronized (this) {
                    mEventCallbacks.values().remove(callback);
                }
            }
        }
    }

    interface Call<T> {
        T on(IVROverlayActivityCallback activity) throws RemoteException;
    }

    // The VR activity creates and draws the overlays: the call goes to it (outside the lock, as it may call back),
    // and while none is registered the answer is `none`.
    private <T> T activity(T none, Call<T> call) throws RemoteException {
        IVROverlayActivityCallback activity = getActivityCallback();
        return activity == null ? none : call.on(activity);
    }

    @Override public int genOverlayWithName(String serviceName, int type) throws RemoteException {
        return activity(-1, a -> a.genOverlay(type));
    }

    @Override public int regenOverlay(int oldOverlayId, int type) throws RemoteException {
        return activity(-1, a -> a.regenOverlay(oldOverlayId, type));
    }

    @Override public VROverlayError delOverlay(int overlayId) throws RemoteException {
        return activity(VROverlayError.OverlayUnavailable, a -> a.delOverlay(overlayId));
    }

    @Override public VROverlayError showOverlay(int overlayId) throws RemoteException {
        return activity(VROverlayError.OverlayUnavailable, a -> a.showOverlay(overlayId));
    }

    @Override public VROverlayError hideOverlay(int overlayId) throws RemoteException {
        return activity(VROverlayError.OverlayUnavailable, a -> a.hideOverlay(overlayId));
    }

    @Override public boolean isOverlayShow(int overlayId) throws RemoteException {
        return activity(false, a -> a.isOverlayShow(overlayId));
    }

    @Override public VROverlayError setOverlayWidth(int overlayId, float width) throws RemoteException {
        return activity(VROverlayError.OverlayUnavailable, a -> a.setOverlayWidth(overlayId, width));
    }

    @Override public VROverlayError setOverlayHeight(int overlayId, float height) throws RemoteException {
        return activity(VROverlayError.OverlayUnavailable, a -> a.setOverlayHeight(overlayId, height));
    }

    @Override public VROverlayError setOverlaySize(int overlayId, float size) throws RemoteException {
        return activity(VROverlayError.OverlayUnavailable, a -> a.setOverlaySize(overlayId, size));
    }

    @Override public VROverlayError setBlendOverlayColor(int overlayId, float red, float green, float blue)
            throws RemoteException {
        return activity(VROverlayError.OverlayUnavailable, a -> a.setBlendOverlayColor(overlayId, red, green, blue));
    }

    @Override public VROverlayError setBlendOverlayAlpha(int overlayId, float alpha) throws RemoteException {
        return activity(VROverlayError.OverlayUnavailable, a -> a.setBlendOverlayAlpha(overlayId, alpha));
    }

    @Override public float getBlendOverlayAlpha(int overlayId) throws RemoteException {
        return activity(-1f, a -> a.getBlendOverlayAlpha(overlayId));
    }

    @Override public float[] getBlendOverlayColor(int overlayId) throws RemoteException {
        return activity(new float[]{-1, -1, -1}, a -> a.getBlendOverlayColor(overlayId));
    }

    @Override public VROverlayError setOverlayAbsolutePosition(int overlayId, double[] position)
            throws RemoteException {
        return activity(VROverlayError.OverlayUnavailable, a -> a.setOverlayAbsolutePosition(overlayId, position));
    }

    @Override public VROverlayError setOverlayFixedPosition(int overlayId, double[] position) throws RemoteException {
        return activity(VROverlayError.OverlayUnavailable, a -> a.setOverlayFixedPosition(overlayId, position));
    }

    @Override public VROverlayError setOverlayPose(int overlayId, double[] pose) throws RemoteException {
        return activity(VROverlayError.OverlayUnavailable, a -> a.setOverlayPose(overlayId, pose));
    }

    @Override public int getOverlayTransformType(int overlayId) throws RemoteException {
        return activity(0, a -> a.getOverlayTransformType(overlayId));
    }

    @Override public float[] getOverlayFixedPosition(int overlayId) throws RemoteException {
        return activity(null, a -> a.getOverlayFixedPosition(overlayId));
    }

    @Override public VROverlayError setOverlayFocus(boolean focus) throws RemoteException {
        return activity(VROverlayError.OverlayUnavailable, a -> a.setOverlayFocus(focus));
    }

    @Override public synchronized VROverlayError setShadowAlpha(float alpha) {
        mShadowAlpha = alpha;
        return VROverlayError.None;
    }

    @Override public synchronized void registerEventCallback(String serviceName, IVROverlayEventCallback callback) {
        mEventCallbacks.put(serviceName, callback);
    }

    @Override public synchronized void unRegisterEventCallback(String serviceName) {
        mEventCallbacks.remove(serviceName);
    }

    @Override public synchronized IVROverlayActivityCallback getActivityCallback() {
        return mActivityCallback;
    }

    @Override public synchronized IVRDashboardService getDashboardServiceCallback() {
        return mDashboard;
    }

    @Override public synchronized boolean isCurrentVRActivityDied() {
        return mActivityDied || mStatus == VRActivityStatus.ON_DESTROYED;
    }

    @Override public synchronized void notifyActivityCallbackDied() {
        mActivityDied = true;
    }

    @Override public synchronized VRActivityStatus getVRActivityStatus() {
        return mStatus;
    }

    @Override public boolean isNoShowDashboardInCurrentVRActivity() {
        return false;
    }

    @Override public boolean startVROverlayService(String packageName, String className) {
        ComponentName component = new ComponentName(packageName, className);
        synchronized (this) {
            if (mServices.containsKey(component))
                return true;
        }
        Class<? extends Service> serviceClass;
        try {
            serviceClass = Class.forName(className).asSubclass(Service.class);
        } catch (ClassNotFoundException | ClassCastException e) {
            return false;
        }
        ServiceController<? extends Service> controller =
                Robolectric.buildService(serviceClass, new Intent().setComponent(component));
        synchronized (this) {
            mServices.put(component, controller);
            mServiceStatus.put(component, VROverlayServiceStatus.Status.VROverlayServiceStart);
        }
        controller.create().startCommand(0, 1);
        return true;
    }

    @Override public boolean stopVROverlayService(String packageName, String className) {
        ComponentName component = new ComponentName(packageName, className);
        ServiceController<? extends Service> controller;
        synchronized (this) {
            controller = mServices.remove(component);
            if (controller == null)
                return false;
            mServiceStatus.put(component, VROverlayServiceStatus.Status.VROverlayServiceStop);
        }
        controller.destroy();
        return true;
    }

    @Override public synchronized VROverlayServiceStatus[] getVROverlayServices() {
        List<VROverlayServiceStatus> list = new ArrayList<>();
        for (Map.Entry<ComponentName, VROverlayServiceStatus.Status> e : mServiceStatus.entrySet())
            list.add(new VROverlayServiceStatus(e.getKey().getPackageName(), e.getKey().getClassName(), e.getValue()));
        return list.toArray(new VROverlayServiceStatus[0]);
    }

    @Override public synchronized void registerCallbackVersion(String version, IVROverlayActivityCallback callback) {
        mActivityCallback = callback;
        mActivityDied = false;
    }

    @Override public void onButtonEvent(VREventType eventType, VRInputId inputId) {
        fanOut(c -> c.onButtonEvent(eventType, inputId));
    }

    @Override public void onButtonDeviceEvent(VREventType eventType, VRInputId inputId, int deviceId) {
        fanOut(c -> c.onButtonDeviceEvent(eventType, inputId, deviceId));
    }

    @Override public void onRayEvent(int overlayId, float u, float v, int deviceId) {
        fanOut(c -> c.onRayEvent(overlayId, u, v, deviceId));
    }

    @Override public void onDefaultTriggerIdChanged(VRInputId inputId) {
        fanOut(c -> c.onDefaultTriggerIdChanged(inputId));
    }

    @Override public void onVROverlayDestroy() {
        synchronized (this) {
            mStatus = VRActivityStatus.ON_DESTROYED;
        }
        fanOut(IVROverlayEventCallback::onVROverlayDestroy);
    }

    @Override public void onVROverlayPause() {
        synchronized (this) {
            mStatus = VRActivityStatus.ON_PAUSE;
        }
        fanOut(IVROverlayEventCallback::onVROverlayPause);
    }

    @Override public void onVROverlayResume() {
        synchronized (this) {
            mStatus = VRActivityStatus.ON_RESUME;
        }
        fanOut(IVROverlayEventCallback::onVROverlayResume);
    }

    @Override public void onGazeTriggerTypeChange(int type) {
        fanOut(c -> c.onGazeTriggerChange(type));
    }

    @Override public void onInteractionModeChange(int mode) {
        fanOut(c -> c.onInteractionModeChange(mode));
    }

    @Override public void onOverlayShow(int overlayId) {
        fanOut(c -> c.onOverlayShow(overlayId));
    }

    @Override public void onOverlayDismiss(int overlayId) {
        fanOut(c -> c.onOverlayDismiss(overlayId));
    }

    // The activity is drawing; the overlays learnt of the resume already.
    @Override public void triggerClientReady() {
    }
}
