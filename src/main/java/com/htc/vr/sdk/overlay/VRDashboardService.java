/*
 * Lets a VR overlay service send a view to the VR activity as the dashboard texture and start,
 * stop or list other overlay services through a binder service manager. setDashboardView runs a
 * fixed chain of checks and returns the first error it finds. Only after all checks pass does
 * drawBitmapToDashboard capture the view and send it. In multi-thread mode the send runs on
 * mExecutor, and any failure is queued in mErrorDashQueue. A later setDashboardView call returns
 * that queued error. onVROverlayResume fills the static dashboard that getDashboard returns.
 */
package com.htc.vr.sdk.overlay;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;

import com.htc.vr.sdk.VREventType;
import com.htc.vr.sdk.VRInputId;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class VRDashboardService extends VROverlayService {

    /**
     * Static, so every instance of this class shares one reference. It stays null until the first
     * onVROverlayResume and is overwritten on each resume.
     */
    private static VRDashboard dashboard = null;
    private final String TAG = "VRDashboardService";
    /**
     * Executor tasks add errors here while a caller's thread polls them, so a concurrent queue is
     * needed. Each multi-thread draw consumes at most one queued error.
     */
    private Queue<VROverlayError> mErrorDashQueue = new ConcurrentLinkedQueue<VROverlayError>();

    @Override
    protected boolean isDestroyed() {
        return mServiceDestroyed;
    }

    private boolean isDashboardServiceEnabled() {
        // A null manager or a RemoteException makes isNoShowDashboardInVRActivity return false, so
        // in both cases the dashboard counts as enabled.
        return !isNoShowDashboardInVRActivity(mServiceManager);
    }

    /**
     * @hide
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind()");

        return (super.onBind(intent));
    }

    /**
     * @hide
     */
    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "onUnbind()");
        return super.onUnbind(intent);
    }

    /**
     * This is called when button event occurs.
     * @param eventType Type of event.
     * @param buttonId ID of button that event occurred.
     */
    protected void onButton(VREventType eventType, VRInputId buttonId) {
        super.onButton(eventType, buttonId);
    }

    /**
     * @hide
     */
    public void onCreate() {
        Log.d(TAG, "onCreate()");
        super.onCreate();
    }

    /**
     * This is called when the service is being destroyed.
     */
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy()");
    }

    /**
     * This is called when the overlay is resumed; fetches the dashboard overlay.
     */
    protected void onVROverlayResume() {
        super.onVROverlayResume();
        Log.d(TAG, "onVROverlayResume()");
        // The cast throws ClassCastException if getVROverlay returns something other than a
        // VRDashboard for the default-tab type.
        dashboard = (VRDashboard) getVROverlay(new VROverlayParams(new VROverlayType(VROverlayType.TYPE_DASHBOARD_DEFAULT_TAB)));
    }

    /**
     * This is called when the overlay is paused.
     */
    protected void onVROverlayPause() {
        super.onVROverlayPause();
        Log.d(TAG, "onVROverlayPause() ");
    }

    protected void plusBitmapSize(Bitmap bitmap) {
        mBmpUsage.plusSize(bitmap);
    }

    protected void recycleBitmap(Bitmap bitmap) {
        mBmpUsage.recycleBitmap(bitmap);
    }

    /**
     * Start another {@link VROverlayService}
     *
     * @param pkgName package name of {@link VROverlayService} which will be started
     * @param className class name of {@link VROverlayService} which will be started
     *
     * @return true if the service is started, otherwise false
     */
    protected boolean startVROverlayService(String pkgName, String className) {
        try {
            // A RemoteException is logged and returns false, so callers cannot tell it apart from
            // a refusal.
            return mServiceManager.startVROverlayService(pkgName, className);
        } catch (RemoteException e) {
            Log.d(TAG, "startVROverlayService() e = " + e);
        }
        return false;
    }

    /**
     * Stop another VROverlayService
     * @param pkgName package name of VROverlayService which will be stopped
     * @param className class name of VROverlayService which will be stopped

     * @return true if the service is stopped, otherwise false
     */
    protected boolean stopVROverlayService(String pkgName, String className) {

        try {
            return mServiceManager.stopVROverlayService(pkgName, className);
        } catch (RemoteException e) {
            Log.d(TAG, "stopVROverlayService() e = " + e);
        }
        return false;
    }

    /**
     * Get VROverlayService status.
     * @return An array of {@link VROverlayServiceStatus} if there are some {@link VROverlayService},
     * otherwise return null if there is no {@link VROverlayService}
     *
     */
    protected VROverlayServiceStatus[] getVROverlayServices() {
        if (null == mServiceManager)
            return null;

        try {
            // A remote failure also returns null, the same value that means no services exist.
            return mServiceManager.getVROverlayServices();
        } catch (RemoteException e) {
            Log.d(TAG, "getAvaiableVROverlayServices() e = " + e);
        }
        return null;
    }

    /**
     * Check whether VR activity is died.
     *
     * @return true if VR activity is died, otherwise return false
     *
     */
    protected boolean isCurrentVRActivityDied() {
        // With no manager the activity counts as died. After the try below, a RemoteException
        // likewise leaves died at its initial true.
        if (null == mServiceManager) {
            Log.d(TAG, "isCurrentVRActivityDied() serviceManager is null.");
            return true;
        }

        boolean died = true;

        try {
            died = mServiceManager.isCurrentVRActivityDied();
        } catch (RemoteException e) {
            Log.d(TAG, "isCurrentVRActivityDied() e = " + e);
        }

        return died;
    }

    /**
     *  Set dashboard view as a texture of dashboard.
     *
     *  @param view A view to be set as a texture
     *
     *  @return Error spec.
     */
    protected VROverlayError setDashboardView(View view) {
        // Checks run in order: bitmap usage, activity callback, resumed, died, dashboard enabled,
        // busy, low memory. A view is captured only when all of them pass, so no bitmap is
        // allocated for a call that fails early.
        VROverlayError hr = VROverlayError.OverlayUnavailable;
        IVROverlayActivityCallback vrActivity = null;
        if (null == mServiceManager || view == null)
            return hr;

        hr = checkAndWaitBitmapUsage();
        if (hr.hasErrors())
            return hr;

        vrActivity = getActivityCallback(mServiceManager);
        if (null == vrActivity) return VROverlayError.OverlayUnavailable;

        // The result of this wait is not checked; the died check right after it decides whether to
        // continue.
        checkAndWaitActivityResumed(vrActivity);

        if (isCurrentVRActivityDied())
            return VROverlayError.DeadObjectException;

        if (!isDashboardServiceEnabled())
            return VROverlayError.RequestFailed;

        if (checkAndWaitVRActivityIsBusy(vrActivity))
            return VROverlayError.ServerBusy;

        // Only OnLowMemory stops the call here; any other value in hr is overwritten by
        // drawBitmapToDashboard.
        hr = checkLowMemory(vrActivity);
        if (VROverlayError.OnLowMemory == hr) {
            Log.d(TAG, "[setDashboardView] VROverlayError.OnLowMemory. It is low memory on VRActivity.");
            return VROverlayError.OnLowMemory;
        }

        if (null != vrActivity) {
            hr = drawBitmapToDashboard(vrActivity, view);
        }

        return hr;
    }

    /**
     * The parameter has the same name as the field, and the only caller passes that field.
     */
    private boolean isNoShowDashboardInVRActivity(IVROverlayServiceManager mServiceManager) {
        if (null == mServiceManager)
            return false;
        boolean noShowDashboard = false;

        try {
            noShowDashboard = mServiceManager.isNoShowDashboardInCurrentVRActivity();
        } catch (RemoteException e) {
            Log.d(TAG, "isNoShowDashboardInCurrentVRActivity() e = " + e);
            // A remote failure reports the activity as died with the mapped error, yet the method
            // still returns false, so the dashboard stays enabled.
            VROverlayError errs = handleRemoteException(e);
            notifyVRActivityDied(errs);
        }
        return noShowDashboard;
    }

    private VROverlayError drawBitmapToDashboard(final IVROverlayActivityCallback vrActivity, View view) {
        VROverlayError err = VROverlayError.None;

        // Called with the error queue, then checked before any bitmap is captured, so a destroyed
        // activity costs no capture.
        err = checkActivityDestroyed(vrActivity, mErrorDashQueue);
        if (err.hasErrors()) return err;

        MethodType type = getMethodType(vrActivity);
        switch (type) {
            case Multi_Thread:
                // Any error queued by an earlier asynchronous draw is removed and returned, and
                // this call draws nothing. The caller must call again to draw.
                if (!mErrorDashQueue.isEmpty()) {
                    err = mErrorDashQueue.poll();
                    return err;
                }

                Bitmap bmp = getViewBitmap(view);
                if (null == bmp) {
                    return VROverlayError.InvalidView;
                }

                final Bitmap bitmap = bmp;
                // -1 is both the starting value and a refusal from the activity. In either case
                // the captured bitmap is recycled before returning.
                int serialNumber = -1;
                try {
                    serialNumber = vrActivity.getNextDashboardSerialNumber();
                } catch (RemoteException e) {
                    Log.d(TAG, "[setDashboardView] getNextDashboardSerialNumber() e = " + e);
                    err = handleRemoteException(e);
                    notifyVRActivityDied(err);
                    recycleBitmap(bitmap);
                    return err;
                }

                if (serialNumber == -1) {
                    recycleBitmap(bitmap);
                    return VROverlayError.OverlayUnavailable;
                }
                final int serialNum = serialNumber;
                // This task runs later on mExecutor, so it checks for a destroyed activity again.
                // It recycles the bitmap whatever the outcome, and it queues any error for the
                // next call.
                Runnable runnable = new Runnable() {
                    public void run() {
                        VROverlayError err = VROverlayError.None;
                        try {
                            err = checkActivityDestroyed(vrActivity, mErrorDashQueue);
                            if (!err.hasErrors()) {
                                err = vrActivity.asyncDrawBitmapToDashboard(bitmap, serialNum);
                            }
                        } catch (RemoteException e) {
                            Log.d(TAG, "asyncDrawBitmapToDashboard() e = " + e);
                            err = handleRemoteException(e);
                            notifyVRActivityDied(err);
                        }

                        recycleBitmap(bitmap);

                        if (err.hasErrors())
                            mErrorDashQueue.add(err);
                    }
                };
                mExecutor.execute(runnable);
                // None here only means the draw was handed to the executor, not that it succeeded.
                err = VROverlayError.None;
                break;
            default:
                bmp = getViewBitmap(view);
                if (null == bmp) {
                    return VROverlayError.InvalidView;
                }
                // Synchronous path: the bitmap is recycled after the remote call whether the call
                // succeeded, failed or was skipped.
                try {
                    err = checkActivityDestroyed(vrActivity, mErrorDashQueue);
                    if (!err.hasErrors()) {
                        err = vrActivity.drawBitmapToDashboard(bmp);
                    }
                } catch (RemoteException e) {
                    Log.d(TAG, "drawBitmapToDashboard() e = " + e);
                    err = handleRemoteException(e);
                    notifyVRActivityDied(err);
                }
                recycleBitmap(bmp);
                break;
        }

        return err;
    }

    protected boolean isOverBitmapUsage() {
        return mBmpUsage.isOverUsage();
    }

    /**
     * @hide
     */
    protected VRDashboard getDashboard() {
        // Returns null before any resume. Because the field is static, the value may have been set
        // by a different instance.
        return dashboard;
    }
}
