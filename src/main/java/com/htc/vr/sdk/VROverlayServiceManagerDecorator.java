/*
 * Links a VR activity to a remote overlay service over Binder and gives that service a callback
 * object. The callback's methods turn overlay and dashboard requests into VRPlatform native calls
 * and map the int results to VROverlayError. Activity lifecycle hooks keep a shared
 * ActivityStatus, which the callback reads to refuse draws after destroy and the loading slider
 * reads through its error listener. The expected order is: onCreate binds the service;
 * onVROverlayResume registers the callback and tells the service to resume; triggerClientReady
 * builds the gaze frames and marks the activity render-ready; onVRActivityPause stops the slider
 * and frees those frames. Button, ray, interaction-mode and gaze-trigger input is forwarded to the
 * service only while it is connected.
 */
package com.htc.vr.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import app.res.ViewIds;
import app.res.LayoutIds;

import com.htc.vr.sdk.overlay.IVROverlayActivityCallback;
import com.htc.vr.sdk.overlay.IVROverlayServiceManager;
import com.htc.vr.sdk.overlay.ImageSlider;
import com.htc.vr.sdk.overlay.VROverlayError;
import com.htc.vr.sdk.util.BitmapUsage;
import com.htc.vr.sdk.util.ServiceRebindableConnection;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VROverlayServiceManagerDecorator extends VRServiceConnectorDecorator {

    final static private String TAG = "VROverlaySMD";
    /**
     * Binder proxy to the remote service. It is set in onServiceConnected and reset to null on
     * disconnect, and it stays null until the first connection, so every forwarding method checks
     * it for null before calling.
     */
    private IVROverlayServiceManager mOverlayServiceManager = null;
    /**
     * Read only in onVROverlayResume, which just logs when the overlay attribute is missing. It
     * stays null when the no-argument constructor is used.
     */
    private VRConfigServiceConnector mConfigConnector = null;
    /**
     * Last mode passed to onInteractionModeChange, which the service reads back through
     * getInteractionMode. It starts at 1 until the first change arrives.
     */
    private int mInteractionMode = 1;
    /**
     * Last type passed to onGazeTriggerChange, which the service reads back through
     * getGazeTriggerType. It starts at 1.
     */
    private int mGazeTriggerType = 1;

    /**
     * Lifecycle states set by this class: onVRActivityResume sets ONRESUME, the triggerClientReady
     * runnable sets ONRENDERREADY, onVRActivityPause sets ONPAUSE and onDestroy sets ONDESTROY.
     * UNKNOWN holds until the first of these runs.
     */
    private enum ActivityStatus {
        ACTIVITY_ONRESUME,
        ACTIVITY_ONRENDERREADY,
        ACTIVITY_ONPAUSE,
        ACTIVITY_ONDESTROY,
        ACTIVITY_UNKNOWN,
    }
    /**
     * isDestroyed, isRenderReady and isResumed consult this only when mOwner is non-null. The
     * slider error listener reads it directly, whether or not there is an owner.
     */
    private ActivityStatus mActivityStatus = ActivityStatus.ACTIVITY_UNKNOWN;

    /**
     * Handed to the service in registerCallback. Its methods are invoked by the service through
     * Binder, so they can run on Binder threads rather than the UI thread, while the lifecycle
     * methods below change the state these methods read.
     */
    private IVROverlayActivityCallback mOverlayActivityCallback = new IVROverlayActivityCallback.Stub() {

        // Shared by the four draw methods. Each one adds the incoming bitmap with plusSize before
        // testing isOverUsage, then hands the bitmap back with the returned id once the draw
        // attempt is over.
        private BitmapUsage mBmpUsage = new BitmapUsage(0.25f);

        @Override
        public VROverlayError asyncDrawBitmapToDashboard(Bitmap bitmap, int serialNumber)
                throws RemoteException {
            // A null bitmap returns before any size accounting, so plusSize and
            // recycleAndMinusBitmap never see null.
            if (null == bitmap) {
                return VROverlayError.OverlayUnavailable;
            }
            // The id returned here must be passed back to recycleAndMinusBitmap so the size just
            // added is taken off again.
            int procId = mBmpUsage.plusSize(bitmap);
            final int VROverlayError_None = VROverlayError.None.getValue();
            int ret = VROverlayError_None;
            // The destroyed check comes before the memory check. Every path that does not reach
            // nativeWaitSetDashboard, including the exception path, calls
            // nativeRemoveDashboardSerialNumber so the native side drops the serial number this
            // draw was given.
            if (isDestroyed()) {
                Log.d(TAG, "isActivityDestroyed()");
                ret = VROverlayError.OverlayUnavailable.getValue();
                VRPlatform.nativeRemoveDashboardSerialNumber(serialNumber);
            } else if (mBmpUsage.isOverUsage()) {
                ret = VROverlayError.OnLowMemory.getValue();
                VRPlatform.nativeRemoveDashboardSerialNumber(serialNumber);
            } else {
                try {
                    ret = VRPlatform.nativeWaitSetDashboard(bitmap, serialNumber);
                } catch (Exception e) {
                    Log.d(TAG, "asyncDrawBitmapToDashboard(serialNumber=" + serialNumber + ") e = " + e);
                    VRPlatform.nativeRemoveDashboardSerialNumber(serialNumber);
                    ret = VROverlayError.OverlayUnavailable.getValue();
                }
            }
            // Runs on every path after the null check, whether the draw succeeded, was refused or
            // threw. The caller should not use the bitmap after this method returns.
            mBmpUsage.recycleAndMinusBitmap(procId, bitmap);
            // Native results are plain ints, and intToEnumType maps them to the AIDL enum returned
            // to the service.
            return VROverlayError.intToEnumType(ret);
        }

        @Override
        public VROverlayError asyncDrawBitmapToVRActivity(int id, Bitmap bitmap,int serialNumber)
                throws RemoteException {
            if (null == bitmap) {
                return VROverlayError.OverlayUnavailable;
            }
            int procId = mBmpUsage.plusSize(bitmap);
            final int VROverlayError_None = VROverlayError.None.getValue();
            int ret = VROverlayError_None;
            if (isDestroyed()) {
                Log.d(TAG, "isActivityDestroyed()");
                ret = VROverlayError.OverlayUnavailable.getValue();
                VRPlatform.nativeRemoveOverlaySerialNumber(id, serialNumber);
            } else if (mBmpUsage.isOverUsage()) {
                ret = VROverlayError.OnLowMemory.getValue();
                VRPlatform.nativeRemoveOverlaySerialNumber(id, serialNumber);
            } else {
                try {
                    ret = VRPlatform.nativeWaitSetOverlay(id, bitmap,serialNumber);
                } catch (Exception e) {
                    Log.d(TAG, "asyncDrawBitmapToVRActivity(id=" + id + ", serialNumber=" + serialNumber + ") e = " + e);
                    VRPlatform.nativeRemoveOverlaySerialNumber(id, serialNumber);
                    ret = VROverlayError.OverlayUnavailable.getValue();
                }
            }
            mBmpUsage.recycleAndMinusBitmap(procId, bitmap);
            return VROverlayError.intToEnumType(ret);
        }

        @Override
        public VROverlayError delOverlay(int id) throws RemoteException {
            printActivityStatus("delOverlay()");
            // Only logs the activity status before destroying; it does not check whether the
            // activity is destroyed.
            int ret = VRPlatform.nativeDestroyOverlay(id);
            return VROverlayError.intToEnumType(ret);
        }

        @Override
        public VROverlayError drawBitmapToDashboard(Bitmap bitmap) throws RemoteException {
            if (null == bitmap) {
                return VROverlayError.OverlayUnavailable;
            }
            int procId = mBmpUsage.plusSize(bitmap);
            final int VROverlayError_None = VROverlayError.None.getValue();
            int ret = VROverlayError_None;
            if (isDestroyed()) {
                Log.d(TAG, "isActivityDestroyed()");
                ret = VROverlayError.OverlayUnavailable.getValue();
            } else if (mBmpUsage.isOverUsage()) {
                Log.d(TAG, "drawBitmapToDashboard(): OnLowMemory");
                ret = VROverlayError.OnLowMemory.getValue();
            } else {
                try {
                    ret = VRPlatform.nativeSetDashboard(bitmap);
                } catch (Exception e) {
                    Log.d(TAG, "drawBitmapToDashboard(): nativeSetDashboard()  e = " + e);
                    ret = VROverlayError.OverlayUnavailable.getValue();
                }
            }
            mBmpUsage.recycleAndMinusBitmap(procId, bitmap);
            return VROverlayError.intToEnumType(ret);
        }

        @Override
        public VROverlayError drawBitmapToVRActivity(int id, Bitmap bitmap) throws RemoteException {
            if (null == bitmap) {
                return VROverlayError.OverlayUnavailable;
            }
            int procId = mBmpUsage.plusSize(bitmap);
            final int VROverlayError_None = VROverlayError.None.getValue();
            int ret = VROverlayError_None;
            if (isDestroyed()) {
                Log.d(TAG, "isActivityDestroyed()");
                ret = VROverlayError.OverlayUnavailable.getValue();
            } else if (mBmpUsage.isOverUsage()) {
                ret = VROverlayError.OnLowMemory.getValue();
            } else {
                try {
                    ret = VRPlatform.nativeSetOverlay(id, bitmap);
                } catch (Exception e) {
                    Log.d(TAG, "drawBitmapToVRActivity(id=" + id + ") e = " + e);
                    ret = VROverlayError.OverlayUnavailable.getValue();
                }
            }
            mBmpUsage.recycleAndMinusBitmap(procId, bitmap);
            return VROverlayError.intToEnumType(ret);
        }

        @Override
        public int genOverlay(int id) throws RemoteException {
            int ret = VRPlatform.nativeCreateOverlay(id);
            Log.d(TAG, "IVROverlayActivityCallback genOverlay() id = " + ret);
            return ret;
        }

        @Override
        public float getBlendOverlayAlpha(int id) throws RemoteException {
            return VRPlatform.nativeGetOverlayAlpha(id);
        }

        @Override
        public float[] getBlendOverlayColor(int id) throws RemoteException {
            return VRPlatform.nativeGetOverlayColor(id);
        }

        @Override
        public int getGazeTriggerType() throws RemoteException {
            Log.d(TAG, "getGazeTriggerType");
            return mGazeTriggerType;
        }

        @Override
        public int getInteractionMode() throws RemoteException {
            Log.d(TAG, "getInteractionMode");
            return mInteractionMode;
        }

        @Override
        public int getNextDashboardSerialNumber() throws RemoteException {
            // Serial numbers from here pair with asyncDrawBitmapToDashboard, which releases them
            // on failure.
            return VRPlatform.nativeGetNextDashboardSerialNumber();
        }

        @Override
        public int getNextSerialNumber(int id) throws RemoteException {
            // Per-overlay serial numbers, consumed by asyncDrawBitmapToVRActivity with the same
            // id.
            return VRPlatform.nativeGetNextSerialNumber(id);
        }

        @Override
        public float[] getOverlayFixedPosition(int id) throws RemoteException {
            return VRPlatform.nativeGetOverlayTransformTrackedDeviceRelative(id);
        }

        @Override
        public int getOverlayTransformType(int id) throws RemoteException {
            return VRPlatform.nativeGetOverlayTransformType(id);
        }

        @Override
        public int getTaskCountInQueueVRActivity() throws RemoteException {
            return VRPlatform.nativeGetTotalCountInQueue();
        }

        @Override
        public VROverlayError hideDashboard() throws RemoteException {
            int ret = VRPlatform.nativeHideDashboard();
            return VROverlayError.intToEnumType(ret);
        }

        @Override
        public VROverlayError hideOverlay(int id) throws RemoteException {
            printActivityStatus("hideOverlay()");
            int ret = VRPlatform.nativeHideOverlay(id);
            Log.d(TAG, "hideOverlay() id = " + id + " res = " + ret);
            return VROverlayError.intToEnumType(ret);
        }

        @Override
        public boolean isActivityDestroyed() throws RemoteException {
            boolean ret = isDestroyed();
            Log.d(TAG, "IVROverlayActivityCallback isActivityDestroyed " + ret);
            return ret;
        }

        @Override
        public boolean isActivityResumed() throws RemoteException {
            boolean ret = isResumed();
            Log.d(TAG, "IVROverlayActivityCallback isActivityResumed " + ret);
            return ret;
        }

        @Override
        public boolean isDashboardShown() throws RemoteException {
            return VRPlatform.nativeIsDashboardShown();
        }

        @Override
        public boolean isLowMemory() throws RemoteException {
            // True when BitmapUsage is over its limit. Otherwise the heap use is measured, and the
            // log line runs only on that second path.
            boolean check = false;
            if (mBmpUsage.isOverUsage()) {
                check = true;
            } else {
                // maxMemory is the most the heap may grow to, and totalMemory minus freeMemory is
                // what is currently allocated. Example: with a 256 MB limit and 205 MB in use, the
                // share is 80.08%, ceil gives 81, and 81 > 80 is true; at exactly 204.8 MB the
                // share is 80.0, ceil gives 80, and the result is false.
                long totalLimitation = Runtime.getRuntime().maxMemory();
                long inUse = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
                double inUsePercent = inUse * 100.0 / totalLimitation;
                final int isLowMemoryCheckLimit = 80;
                if ((int)Math.ceil(inUsePercent) > isLowMemoryCheckLimit) {
                    check = true;
                }
                Log.d(TAG, "isLowMemory() " + check);
            }
            return check;
        }

        @Override
        public boolean isNativeDashboardCreated() throws RemoteException {
            // Returns the flag cached by checkNativeDashboardStatus at onCreate or
            // onVRActivityResume; it does not query native code at call time.
            return mIsNativeDashboardCreated;
        }

        @Override
        public boolean isOverlayShow(int id) throws RemoteException {
            return VRPlatform.nativeIsOverlayShow(id);
        }

        @Override
        public int regenOverlay(int serialNumber, int width) throws RemoteException {
            printActivityStatus("regenOverlay()");
            // A result of -1 only produces a log line (and only when render-ready); it is still
            // returned as is, and the gaze frame below is pushed either way.
            int ret = VRPlatform.nativeRecreateOverlay(serialNumber, width);
            Log.d(TAG, "regenOverlay() id = " + ret);
            if (ret == -1) {
                // In this case, unity already suspend but VRActivity has not yet been notified
                if (isRenderReady()) {
                    Log.d(TAG, "In this case, unity already suspend but VRActivity has not yet been notified");
                }
            }
            // Locked because releaseGaze clears and recycles the same static list during pause.
            // Frame 0 is pushed again so the recreated overlay starts with the empty gaze
            // progress.
            synchronized (mGazeAnimation) {
                try {
                    if (mGazeAnimation.size() > 0) {
                        int defaultProgressImageID = 0;
                        Bitmap progressBitmap = mGazeAnimation.get(defaultProgressImageID);
                        if (null != progressBitmap) {
                            VRPlatform.nativeGazeBitmap(progressBitmap);
                        } else {
                            Log.d(TAG, "regenOverlay() cannot progress = " + 0);
                        }
                    }
                } catch (Exception e) {
                    Log.d(TAG, "regenOverlay e = " + e);
                }
            }
            return ret;
        }

        @Override
        public VROverlayError setBlendOverlayAlpha(int id, float alpha) throws RemoteException {
            int ret = VRPlatform.nativeSetOverlayAlpha(id, alpha);
            return VROverlayError.intToEnumType(ret);
        }

        @Override
        public VROverlayError setBlendOverlayColor(int id, float r, float g, float b)
                throws RemoteException {
            int ret = VRPlatform.nativeSetOverlayColor(id, r, g, b);
            return VROverlayError.intToEnumType(ret);
        }

        @Override
        public VROverlayError setDashboardPose(double[] pose) throws RemoteException {
            int ret = VRPlatform.nativeSetDashboardPose(pose);
            return VROverlayError.intToEnumType(ret);
        }

        @Override
        public void setGazePercentage(int percentage) throws RemoteException {
            Log.d(TAG, "setGazePercentage() percentage = " + percentage);
            // The percentage is used directly as a list index. initGazeView stores frame i with
            // progress i for i from 0 to 100, so 50 selects the bitmap drawn at progress 50. An
            // index outside 0 to 100 makes get throw, which the catch logs, and an empty list
            // after pause skips drawing.
            synchronized (mGazeAnimation) {
                try {
                    if (mGazeAnimation.size() > 0) {
                        Bitmap progressBitmap = mGazeAnimation.get(percentage);
                        if (null != progressBitmap) {
                            VRPlatform.nativeGazeBitmap(progressBitmap);
                        } else {
                            Log.d(TAG, "setGazePercentage() cannot progress = " + percentage);
                        }
                    }
                } catch (Exception e) {
                    Log.d(TAG, "setGazePercentage() e = " + e);
                }
            }
        }

        @Override
        public VROverlayError setOverlayAbsolutePosition(int id, double[] pose)
                throws RemoteException {
            int ret = VRPlatform.nativeSetOverlayTransformAbsolute(id, pose);
            return VROverlayError.intToEnumType(ret);
        }

        @Override
        public VROverlayError setOverlayFixedPosition(int id, double[] pose)
                throws RemoteException {
            int ret = VRPlatform.nativeSetOverlayTransformTrackedDeviceRelative(id, pose);
            return VROverlayError.intToEnumType(ret);
        }

        @Override
        public VROverlayError setOverlayFocus(boolean focus) throws RemoteException {
            Log.d(TAG, "IVROverlayActivityCallback setOverlayFocus(), focus = " + focus);
            int ret = VRPlatform.nativeSetOverlayFocus(focus);
            return VROverlayError.intToEnumType(ret);
        }

        @Override
        public VROverlayError setOverlayHeight(int id, float height) throws RemoteException {
            int ret = VRPlatform.nativeSetOverlayHeight(id, height);
            return VROverlayError.intToEnumType(ret);
        }

        @Override
        public VROverlayError setOverlayPose(int id, double[] pose) throws RemoteException {
            int ret = VRPlatform.nativeSetOverlayPose(id, pose);
            return VROverlayError.intToEnumType(ret);
        }

        @Override
        public VROverlayError setOverlaySize(int id, float size) throws RemoteException {
            int ret = VRPlatform.nativeSetOverlaySize(id, size);
            return VROverlayError.intToEnumType(ret);
        }

        @Override
        public VROverlayError setOverlayWidth(int id, float width) throws RemoteException {
            int ret = VRPlatform.nativeSetOverlayWidth(id, width);
            return VROverlayError.intToEnumType(ret);
        }

        @Override
        public VROverlayError setShadowAlpha(float alpha) throws RemoteException {
            int ret = VRPlatform.nativeSetShadowAlpha(alpha);
            return VROverlayError.intToEnumType(ret);
        }

        @Override
        public VROverlayError setShowShadow(int id, boolean show) throws RemoteException {
            int ret = VRPlatform.nativeSetShowShadow(id, show);
            return VROverlayError.intToEnumType(ret);
        }

        // Unlike its siblings, this override declares no RemoteException.
        @Override
        public VROverlayError setSystemOverlayDuration(int duration) {
            Log.d(TAG, "IVROverlayActivityCallback setSystemOverlayDuration() duration = " + duration);
            int ret = VRPlatform.nativeSetSystemOverlayDuration(duration);
            return VROverlayError.intToEnumType(ret);
        }

        @Override
        public VROverlayError showDashboard() throws RemoteException {
            int ret = VRPlatform.nativeShowDashboard();
            return VROverlayError.intToEnumType(ret);
        }

        @Override
        public VROverlayError showOverlay(int id) throws RemoteException {
            printActivityStatus("showOverlay()");
            int ret = VRPlatform.nativeShowOverlay(id);
            Log.d(TAG, "showOverlay() id = " + id + " res = " + ret);
            return VROverlayError.intToEnumType(ret);
        }

        @Override
        public VROverlayError triggerRecenter() throws RemoteException {
            int ret = VRPlatform.nativeResetZeroPose();
            return VROverlayError.intToEnumType(ret);
        }

    };

    /**
     * Keeps the config connector for the attribute check in onVROverlayResume.
     */
    public VROverlayServiceManagerDecorator(VRConfigServiceConnector configConnector) {
        mConfigConnector = configConnector;
    }

    public VROverlayServiceManagerDecorator() {
    }

    /**
     * Accepts the control mode and does nothing with it.
     */
    public void notifyControlMode(int controlMode) {
    }
    
    // Check native dashboard is created
    private void checkNativeDashboardStatus() {
        boolean isCreated = VRPlatform.nativeIsNativeDashboardCreated();
        notifyNativeDashboardCreated(isCreated);
    }

    /**
     * Pushes frame 0 of the gaze animation to native code as the starting gaze image. An empty
     * list does nothing, and any exception is only logged.
     */
    private void initGaze() {
        Log.d(TAG, "initGaze()");
        try {
            if (mGazeAnimation.size() > 0) {
                int defaultProgressImageID = 0;
                Bitmap progressBitmap = mGazeAnimation.get(defaultProgressImageID);
                if (null != progressBitmap) {
                    VRPlatform.nativeGazeBitmap(progressBitmap);
                } else {
                    Log.d(TAG, "initGaze() cannot find progress = " + 0);
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "initGaze e = " + e);
        }
        Log.d(TAG, "initGaze() End");
    }

    /**
     * Builds the gaze animation by inflating the gaze layout and snapshotting its ProgressBar at
     * each progress value. It returns early without an owner, since inflation needs the activity's
     * LayoutInflater, and it appends to the static list without clearing it, relying on
     * releaseGaze having emptied it.
     */
    private void initGazeView() {
        Log.d(TAG, "initGazeView()");
        if (null == mOwner) {
            return;
        }
        mInflater = (LayoutInflater) mOwner.getSystemService(mOwner.LAYOUT_INFLATER_SERVICE);
        mGazeRoot = (LinearLayout) mInflater.inflate(LayoutIds.gaze_layout, null);
        mGaze = (ProgressBar) mGazeRoot.findViewById(ViewIds.progressBar1);
        float scaleX = 1;
        float scaleY = 1;
        mGaze.setScaleX(scaleX);
        mGaze.setScaleY(scaleY);
        int byteCount = 0;
        // Runs i from 0 to 100 inclusive, making 101 frames, so a frame's index equals its
        // progress value, which setGazePercentage relies on.
        for (int i = 0; i < 101; i++) {
            mGaze.setProgress(i);
            Bitmap viewBitmap = getViewBitmap(mGazeRoot);
            mGazeAnimation.add(viewBitmap);
            // The total is only logged. Example: a 100x100 ARGB_8888 frame takes 40,000 bytes, so
            // 101 frames total 4,040,000.
            byteCount = byteCount + viewBitmap.getByteCount();
        }

        Log.d(TAG, "initGazeView() mGazeAnimation byteCount = " + byteCount);
        Log.d(TAG, "initGazeView() End");
    }

    /**
     * Sends frame 0 of the loading animation owned by VRBaseServiceConnector to native code. The
     * slider created in onVrEnvironmentVerifyCompleted draws the frames that follow.
     */
    private void initLoading() {
        Log.d(TAG, "initLoading()");
        if (VRBaseServiceConnector.mLoadingAnimation.size() > 0) {
            int defaultProgressImageID = 0;
            Bitmap progressBitmap = VRBaseServiceConnector.mLoadingAnimation.get(defaultProgressImageID);
            if (null != progressBitmap) {
                VRPlatform.nativeLoadingBitmap(progressBitmap);
            } else {
                Log.d(TAG, "initLoading() bitmap is null");
            }
        } else {
            Log.d(TAG, "initLoading() mLoadingAnimation.size() = 0");
        }
        Log.d(TAG, "initLoading() End");
    }

    /**
     * Written only by notifyNativeDashboardCreated, and read by the callback's
     * isNativeDashboardCreated.
     */
    private boolean mIsNativeDashboardCreated = false;
    /**
     * Created in onCreate. onDestroy calls unbindService on it without a null check, so onCreate
     * must run before onDestroy.
     */
    private ServiceRebindableConnection mRebindConn = null;

    private boolean isInUiThread() {
        // Compares thread identity against the main looper's thread, which is true only on the UI
        // thread.
        Looper mainLooper = Looper.getMainLooper();
        Thread mainThread = mainLooper.getThread();
        Thread currentThread = Thread.currentThread();
        return mainThread == currentThread;
    }

    private boolean isNativeDashboardCreated() {
        return mIsNativeDashboardCreated;
    }

    private void notifyNativeDashboardCreated(boolean isCreated) {
        mIsNativeDashboardCreated = isCreated;
    }

    private void printActivityStatus(String methodName) {
        // Nothing is logged when there is no owner activity.
        if (null != mOwner) {
            Log.d(TAG, methodName + " Activity Statue = " + mActivityStatus);
        }
    }

    private void registerCallback() {
        if (mOverlayServiceManager != null) {
            try {
                Log.d(TAG, "registerCallback()");
                // Sends the callback stub along with a version string. A RemoteException is logged
                // and not retried, and callers proceed as if registration had happened.
                mOverlayServiceManager.registerCallbackVersion("2.1.0", mOverlayActivityCallback);
            } catch (RemoteException e) {
                Log.d(TAG, "registerCallback() e = " + e);
            }
        }
    }

    private void releaseGaze() {
        Log.d(TAG, "releaseGaze()");
        // Recycles every bitmap not already recycled, then empties the list under the same lock
        // used by setGazePercentage and regenOverlay, so they never see a half-cleared list. The
        // next triggerClientReady rebuilds the frames.
        synchronized (mGazeAnimation) {
            Iterator<Bitmap> it = mGazeAnimation.iterator();
            while (it.hasNext()) {
                Bitmap bitmap = it.next();
                if (null != bitmap) {
                    try {
                        if (!bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    } catch (Exception e) {
                        Log.d(TAG, "releaseGaze() e = " + e);
                    }
                }
            }
            mGazeAnimation.clear();
        }
    }

    /**
     * Static, so every instance shares one gaze frame list. Index i holds the ProgressBar drawn at
     * progress i.
     */
    protected static List<Bitmap> mGazeAnimation = new ArrayList<Bitmap>();

    private LayoutInflater mInflater;
    private ViewGroup mGazeRoot = null;
    private ProgressBar mGaze = null;
    private ImageSlider mImageSlider = null;

    private int mImageSliderIndexMax75Hz = 100;
    /**
     * 13 ms plus 333333 ns is 13.333333 ms, which is one frame at 75 Hz (1000 / 75).
     */
    private int mImageSlideMs75Hz = 13;
    private int mImageSlideNs75Hz = 333333;

    private int mImageSliderIndexMax60Hz = 80;
    /**
     * 16 ms plus 666666 ns is 16.666666 ms, which is one frame at 60 Hz (1000 / 60).
     */
    private int mImageSlideMs60Hz = 16;
    private int mImageSlideNs60Hz = 666666;

    /**
     * Starts at the 75 Hz timing, and setImageSliderFps replaces it once a display is found;
     * onVrEnvironmentVerifyCompleted passes these values to the slider.
     */
    private int mImageSlideMs = mImageSlideMs75Hz;
    private int mImageSlideNs = mImageSlideNs75Hz;

    /**
     * Chooses the display whose refresh rate sets the slider timing: with an external display, the
     * first public presentation display; otherwise the window manager's default display. Above 70
     * Hz the 75 Hz timing is used, so 72 Hz gets 75 Hz timing and 60 Hz gets 60 Hz timing. When no
     * display is found the current values are left unchanged. It needs mOwner for the system
     * services.
     */
    private void setImageSliderFps(boolean hasExternalDisplay) {
        // set slider fps
        Display display = null;
        Log.d(TAG, "setImageSliderFps() hasExternalDisplay = " + hasExternalDisplay);
        if (hasExternalDisplay) {
            DisplayManager dm = (DisplayManager)mOwner.getSystemService(Context.DISPLAY_SERVICE);
            for (Display d : dm.getDisplays()) {
                Log.d(TAG, "setImageSliderFps() d.getRefreshRate() = " +
                        d.getRefreshRate());
                Log.d(TAG, "setImageSliderFps() isPublicPresentation() = " +
                        isPublicPresentation(d.getFlags()));
                if (isPublicPresentation(d.getFlags())) {
                    Log.d(TAG, "setImageSliderFps() use external display");
                    display = d;
                    break;
                }
            }

        } else {
            WindowManager wm = (WindowManager)mOwner.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                display = wm.getDefaultDisplay();
            }
        }
        if (display != null) {
            if (display.getRefreshRate() > 70.0f) {
                mImageSlideMs = mImageSlideMs75Hz;
                mImageSlideNs = mImageSlideNs75Hz;
                Log.d(TAG, "setImageSliderFps() Use display rate: 75hz");
            } else {
                mImageSlideMs = mImageSlideMs60Hz;
                mImageSlideNs = mImageSlideNs60Hz;
                Log.d(TAG, "setImageSliderFps() Use display rate: 60hz");
            }
        } else {
            Log.d(TAG, "setImageSliderFps() Use default rate: 60hz");
        }
    }

    // A presentation display that is not private
    private boolean isPublicPresentation(int flags) {
        // Masks both flags and requires exactly FLAG_PRESENTATION. Example: PRESENTATION alone
        // matches, while PRESENTATION plus PRIVATE masks to both bits and fails.
        return (flags & (Display.FLAG_PRIVATE | Display.FLAG_PRESENTATION)) == Display.FLAG_PRESENTATION;
    }

    Bitmap getViewBitmap(View v) {
        // UNSPECIFIED specs let the view take its natural size, since no parent constrains it.
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        v.measure(width, height);
        Bitmap bitmap = null;
        // Returns null only when both measured dimensions are zero or negative; otherwise an
        // ARGB_8888 bitmap of the measured size is allocated.
        if (v.getMeasuredWidth() <= 0 && v.getMeasuredHeight() <= 0) {
            return bitmap;
        } else {
            bitmap = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(),
                    Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        try { // for reflection
            Class<?> viewClass = View.class;
            // Uses reflection to set mIgnoreDirtyState on the view's hidden attach info. For a
            // freshly inflated view with no window, mAttachInfo is null and this is skipped, and
            // any reflection failure is only logged.
            Field attachInfoField = viewClass.getDeclaredField("mAttachInfo");
            attachInfoField.setAccessible(true);
            Object attachInfoObject = attachInfoField.get(v);
            if (attachInfoObject != null) {
                Field mIgnoreDirtyStateField = attachInfoObject.getClass()
                        .getDeclaredField("mIgnoreDirtyState");
                mIgnoreDirtyStateField.setAccessible(true);
                mIgnoreDirtyStateField.setBoolean(attachInfoObject, true);
            }
        } catch (Exception e) {
            Log.d(TAG, "getViewBitmap() e = " + e);
        }

        // The view is forced visible and laid out at the origin at its measured size before
        // drawing, so its content lands fully inside the bitmap.
        if (v.getVisibility() != View.VISIBLE) {
            v.setVisibility(View.VISIBLE);
        }
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        v.draw(canvas);
        return bitmap;
    }

    /**
     * False whenever there is no owner, whatever the stored status. isRenderReady and isResumed
     * below follow the same rule.
     */
    public boolean isDestroyed() {
        if (null != mOwner) {
            if (mActivityStatus == ActivityStatus.ACTIVITY_ONDESTROY) {
                return true;
            }
        }
        return false;
    }

    public boolean isRenderReady() {
        if (null != mOwner) {
            if (mActivityStatus == ActivityStatus.ACTIVITY_ONRENDERREADY) {
                return true;
            }
        }
        return false;
    }

    public boolean isResumed() {
        if (null != mOwner) {
            if (mActivityStatus == ActivityStatus.ACTIVITY_ONRESUME) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onButtonEvent(int eventType, int inputId) {
        // Raw event types go through getNewEventType first. The event is forwarded only when both
        // the converted type and the input id map to known enum values; other values are dropped
        // silently.
        int newEventType = VREventType.getNewEventType(eventType);
        if (mOverlayServiceManager != null){
            try {
                if (VREventType.contains(newEventType) && VRInputId.contains(inputId)) {
                    VREventType vrEventType = VREventType.intToEnum(newEventType);
                    VRInputId vrInputId = VRInputId.intToEnum(inputId);
                    Log.d(TAG, "onButtonEvent() eventType = " + vrEventType + "inputId = " + vrInputId);
                    mOverlayServiceManager.onButtonEvent(vrEventType, vrInputId);
                }
            } catch (RemoteException e) {
                Log.d(TAG, "onButtonEvent() e = " + e);
            }
        }
    }

    @Override
    public void onCreate(Activity owner, Bundle savedInstanceState) {
        // super runs first, then the owner is stored, because the connection's getContext returns
        // mOwner when binding.
        super.onCreate(owner, savedInstanceState);
        mOwner = owner;
        // The bind intent targets SERVICE_PACKAGE_NAME and SERVICE_CLASS_NAME. Connecting only
        // sets the proxy; the callback is registered later in onVROverlayResume.
        mRebindConn = new ServiceRebindableConnection("OverlayServiceManagerConnection") {

            @Override
            protected Intent getBindServiceIntent() {
                Intent intent = new Intent();
                return intent.setClassName(SERVICE_PACKAGE_NAME, SERVICE_CLASS_NAME);
            }

            @Override
            protected Context getContext() {
                return mOwner;
            }

            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                // This is called when the connection with the service has been established, getService
                // returns the Binder object that is instantiated in the service.
                mOverlayServiceManager = IVROverlayServiceManager.Stub.asInterface(service);
                Log.d(TAG, "onServiceConnected() connected mOverlayServiceManager = "
                        + mOverlayServiceManager);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                // This is called when the connection with the service has been unexpectedly disconnected,
                // that is, its process crashed. The callback is kept for registering again.
                mOverlayServiceManager = null;
                Log.d(TAG, "onServiceDisconnected() disconnected mOverlayServiceManager");
            }
        };
        // The inherited mConnection gets the same ServiceConnection that mRebindConn binds with.
        mConnection = mRebindConn.getConnection();
        mRebindConn.bindService();
        // Reads the native dashboard flag once at creation; onVRActivityResume refreshes it.
        checkNativeDashboardStatus();
    }

    @Override
    public void onDefaultTriggerIdChanged(int inputId) {
        Log.d(TAG, "onDefaultTriggerIdChanged() id = " + inputId);
        // Returns early while disconnected, and unknown input ids are dropped without a call.
        if (null == mOverlayServiceManager) {
            return;
        }

        try {
            if (VRInputId.contains(inputId)) {
                VRInputId vrInputId = VRInputId.intToEnum(inputId);
                Log.d(TAG, "onDefaultTriggerIdChanged() inputId = " + vrInputId);
                mOverlayServiceManager.onDefaultTriggerIdChanged(vrInputId);
            }
        } catch (RemoteException e) {
            Log.d(TAG, "onOverlayDismiss() e = " + e);
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        // The status becomes ONDESTROY before anything else, so draw callbacks arriving during
        // teardown refuse work through isDestroyed. After that the service is told, then unbound.
        mActivityStatus = ActivityStatus.ACTIVITY_ONDESTROY;
        super.onDestroy();
        if (mOverlayServiceManager != null) {
            try {
                mOverlayServiceManager.onVROverlayDestroy();
            } catch (RemoteException e) {
                Log.d(TAG, "onVROverlayDestroy() e = " + e);
            }
        }
        mRebindConn.unbindService();
    }

    @Override
    public void onGazeTriggerChange(int type) {
        Log.d(TAG, "onGazeTriggerChange(), mode = " + type);
        // Cached even when disconnected, so a later getGazeTriggerType from the service still
        // reports the newest type.
        mGazeTriggerType = type;
        if (mOverlayServiceManager != null) {
            try {
                mOverlayServiceManager.onGazeTriggerTypeChange(type);
            } catch (RemoteException e) {
                Log.d(TAG, "onRayEvent() e = " + e);
            }
        }
    }

    @Override
    public void onHMDLostTracking(final boolean tk) {
        Log.d(TAG, "onHMDLostTracking() tracking = " + tk);
        if (null == mOwner) {
            Log.d(TAG, "onHMDLostTracking() mOwner = null !?");
        } else {
            // The slider is started or stopped on the UI thread. True starts the loading animation
            // and false stops it. Nothing happens until onVrEnvironmentVerifyCompleted has created
            // a slider.
            mOwner.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (tk) {
                        Log.d(TAG, "onHMDLostTracking() switch to loading");
                        if (null != mImageSlider) {
                            mImageSlider.start();
                        }
                    } else {
                        Log.d(TAG, "onHMDLostTracking() switch to gaze");
                        if (null != mImageSlider) {
                            mImageSlider.stop();
                        }
                    }
                }
            });
        }
    }


    @Override
    public void onInteractionModeChange(int mode) {
        Log.d(TAG, "onInteractionModeChange(), mode = " + mode);
        // Cached before forwarding, like onGazeTriggerChange, so getInteractionMode stays current
        // while disconnected.
        mInteractionMode = mode;
        if (mOverlayServiceManager != null) {
            try {
                mOverlayServiceManager.onInteractionModeChange(mode);
            } catch (RemoteException e) {
                Log.d(TAG, "onRayEvent() e = " + e);
            }
        }
    }

    @Override
    public void onOverlayDismiss(int id) {
        // Dropped silently while disconnected.
        if (null == mOverlayServiceManager) {
            return;
        }
        Log.d(TAG, "onOverlayEvent() Activity_onPause");
        try {
            mOverlayServiceManager.onOverlayDismiss(id);
        } catch (RemoteException e) {
            Log.d(TAG, "onOverlayDismiss() e = " + e);
        }
    }

    @Override
    public void onOverlayShow(int id) {
        // Dropped silently while disconnected.
        if (null == mOverlayServiceManager) {
            return;
        }
        Log.d(TAG, "onOverlayEvent() Activity_onResume");
        try {
            mOverlayServiceManager.onOverlayShow(id);
        } catch (RemoteException e) {
            Log.d(TAG, "onOverlayShow() e = " + e);
        }
    }

    @Override
    public void onRayEvent(int type, float rx, float ry, int rz) {
        // Ray data is forwarded unchanged, with no range checks.
        if (mOverlayServiceManager != null) {
            try {
                mOverlayServiceManager.onRayEvent(type, rx, ry, rz);
            } catch (RemoteException e) {
                Log.d(TAG, "onRayEvent() e = " + e);
            }
        }
    }

    @Override
    public void onVRActivityPause() {
        Log.d(TAG, "onVROverlayPause()");
        // Order: mark paused, run the superclass pause, stop the loading slider, free the gaze
        // frames, then notify the service. The gaze frames freed here are rebuilt by
        // triggerClientReady.
        mActivityStatus = ActivityStatus.ACTIVITY_ONPAUSE;
        super.onVRActivityPause();
        if (null != mImageSlider) {
            mImageSlider.stop();
        }
        releaseGaze();
        if (null != mOverlayServiceManager) {
            try {
                mOverlayServiceManager.onVROverlayPause();
            } catch (RemoteException e) {
                Log.d(TAG, "onVROverlayPause() e = " + e);
            }
        }
    }

    @Override
    public void onVRActivityResume() {
        Log.d(TAG, "onVROverlayResume()");
        super.onVRActivityResume();
        // The dashboard flag is refreshed before the status turns ONRESUME.
        checkNativeDashboardStatus();
        mActivityStatus = ActivityStatus.ACTIVITY_ONRESUME;
    }

    @Override
    public void onVROverlayResume() {
        Log.d(TAG, "onVROverlayResume() Begin");
        if (null == mOwner) {
            Log.d(TAG, "onVROverlayResume() mOwner = null !?");
        } else {
            // Runs on the UI thread. Nothing reaches the service if it is not yet connected.
            // registerCallback catches its own RemoteException, so onVROverlayResume and
            // triggerClientReady are still sent when registration fails. The config attribute
            // check only logs.
            mOwner.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "onVROverlayResume() ActivityStatus = " + mActivityStatus);
                    if (null != mOverlayServiceManager) {
                        try {
                            Log.d(TAG, "onVROverlayResume() registerCallback()");
                            registerCallback();
                            if (null != mConfigConnector) {
                                if (null == mConfigConnector.getOverlayAttribute()) {
                                    Log.d(TAG, "onVROverlayResume() attribute = null !?");
                                }
                            } else {
                                Log.d(TAG, "onVROverlayResume() mConfigConnector = null !?");
                            }

                            Log.d(TAG, "onVROverlayResume() onVROverlayResume()");
                            mOverlayServiceManager.onVROverlayResume();
                            Log.d(TAG, "onVROverlayResume() triggerClientReady()");
                            mOverlayServiceManager.triggerClientReady();
                        } catch (RemoteException e) {
                            Log.d(TAG, "onVROverlayResume() e = " + e);
                        }
                    }
                    Log.d(TAG, "triggerClientReady() End");
                }
            });
        }
    }

    @Override
    public void onVrEnvironmentVerifyCompleted(boolean hasExternalDisplay) {
        // The timing is chosen before the slider is built so the new slider gets the 60 or 75 Hz
        // values.
        setImageSliderFps(hasExternalDisplay);
        Log.d(TAG, "onVrEnvironmentVerifyCompleted() load from oem_service");
        if (VRBaseServiceConnector.mLoadingAnimation.size() > 0) {
            // Created only when loading frames exist, and replaced on every call. Each frame the
            // slider draws is sent to nativeLoadingBitmap, and the error listener returns true
            // whenever the status is anything but ONRENDERREADY.
            mImageSlider = new ImageSlider(mOwner, VRBaseServiceConnector.mLoadingAnimation);
            mImageSlider.setSlideMs(mImageSlideMs);
            mImageSlider.setSlideNs(mImageSlideNs);
            mImageSlider.setOnDrawListener(new ImageSlider.OnDrawListener() {

                @Override
                public void onDraw(Bitmap bitmap) {
                    if (null != bitmap) {
                        VRPlatform.nativeLoadingBitmap(bitmap);
                    }
                }
            });
            mImageSlider.setOnErrorListener(new ImageSlider.OnErrorListener() {
                @Override
                public boolean onError() {
                    return mActivityStatus != ActivityStatus.ACTIVITY_ONRENDERREADY;
                }
            });

        } else {
            Log.d(TAG, "onVrEnvironmentVerifyCompleted() mLoadingAnimation.size() = 0");
        }
    }

    @Override
    public void triggerClientReady() {
        Log.d(TAG, "triggerClientReady() Begin");
        if (null == mOwner) {
            Log.d(TAG, "triggerClientReady() mOwner = null !?");
        } else {
            // On the UI thread: sends the loading frame, builds the 101 gaze frames, pushes gaze
            // frame 0, then sets ONRENDERREADY. Because the status is set last, isRenderReady and
            // the slider's error listener only see the render-ready state once the gaze frames
            // exist.
            mOwner.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initLoading();
                    initGazeView();
                    initGaze();
                    mActivityStatus = ActivityStatus.ACTIVITY_ONRENDERREADY;
                    Log.d(TAG, "triggerClientReady() End");
                }
            });
        }
    }

    @Override
    public void onButtonEvent(int eventType, int inputId, int deviceId) {
        // Same filtering as the two-argument onButtonEvent, but the device id is forwarded through
        // onButtonDeviceEvent.
        int newEventType = VREventType.getNewEventType(eventType);
        if (mOverlayServiceManager != null){
            try {
                if (VREventType.contains(newEventType) && VRInputId.contains(inputId)) {
                    VREventType vrEventType = VREventType.intToEnum(newEventType);
                    VRInputId vrInputId = VRInputId.intToEnum(inputId);
                    Log.d(TAG, "onButtonEvent() eventType = " + vrEventType);
                    Log.d(TAG, "onButtonEvent() inputId = " + vrInputId);
                    mOverlayServiceManager.onButtonDeviceEvent(vrEventType, vrInputId, deviceId);
                }
            } catch (RemoteException e) {
                Log.d(TAG, "onButtonEvent() e = " + e);
            }
        }
    }
}
