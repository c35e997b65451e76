package com.htc.vr.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * Base for a VR platform binding that forwards activity lifecycle and input events to three
 * connectors. The config and Miracast connectors are created in the constructor and never
 * reassigned. mConnector starts null and every use is guarded, so until a subclass assigns it,
 * those forwards and the native overlay calls paired with them are skipped.
 */
public abstract class VRPlatform {

    /**
     * OFF is the only negative mode; the active mirror modes run from 0 to 2.
     */
    public static final int MIRROR_SCREEN_OFF = -1;

    public static final int MIRROR_SCREEN_STEREO = 0;

    public static final int MIRROR_SCREEN_MONO = 1;

    public static final int MIRROR_SCREEN_DISTORTED_MONO = 2;

    private final String TAG = "VRPlatform";

    /**
     * Static, so it is shared by every instance in the process and readable through
     * getPlatformType without an instance. It stays "unknown" unless a subclass assigns it.
     */
    protected static String mVRPlatformType = "unknown";

    /**
     * Static and written by every onCreate, so the most recently created instance's manifest value
     * wins. It is true until a manifest value is read.
     */
    private static boolean mShowLoadingLogo = true;

    private VRVrModeService mVrModeService = null;

    protected Context mContext;

    protected VRConfigServiceConnector mConfigServiceConnector = null;

    private VRMiracastConnector mMiracastConnector = null;

    protected VRActivityDecorator mDecorator;

    /**
     * Guards the one-time interaction-mode push in triggerClientReady. It is never reset, so later
     * ready calls on the same instance skip that push.
     */
    private boolean mNativeSDKInited = false;

    protected VRBaseServiceConnector mConnector = null;

    /**
     * Constructor
     *
     * @internal
     * @param context
     *            The application Context.
     * @param decorator
     *            The activity that associated with current context.
     * @endinternal
     */
    public VRPlatform(Context context, VRActivityDecorator decorator) {
        // Both connectors are built from the decorator and exist before any lifecycle call. That
        // is why later code can use mMiracastConnector without a null check.
        mContext = context;
        mDecorator = decorator;

        Log.d(TAG, "Constructor");
        mConfigServiceConnector = new VRConfigServiceConnector(mDecorator);
        mMiracastConnector = new VRMiracastConnector(mDecorator);
    }

    /**@internal
     *
     * get the map data of controller model
     *
     * @param id
     *            The controller id to be queried
     *
     * @endinternal
     */
    public HashMap<String, byte[]> getControllerModel(int id) {
        // Returns null when the decorator gives no descriptor for this id or reading fails, so
        // callers must handle null. Otherwise the map is whatever ZipFileUtils collected from the
        // stream.
        AssetFileDescriptor fd = mDecorator.getControllerModelFileDescriptor(id);
        HashMap<String, byte[]> fileMap = null;
        if (fd != null) {
            try {
                FileInputStream fs = fd.createInputStream();
                ZipFileUtils fileUtils = new ZipFileUtils(fs);
                fileMap = fileUtils.fileMap;
            } catch (IOException e) {
                e.printStackTrace();
                // Any IOException leaves the result null rather than a partly read map.
                fileMap = null;
            }
        }
        return fileMap;
    }

    public VRVrModeService getVrModeService() {
        // Created on the first call and then reused for the life of this instance.
        if (mVrModeService == null) {
            mVrModeService = new VRVrModeService(mContext, mDecorator);
        }

        return mVrModeService;
    }

    /**@internal
     *
     * Forwards a button event to the service connector.
     *
     * @param id Button's id
     *
     * @param action Button's action
     *
     * @endinternal
     */
    public void onButtonEvent(int id, int action) {
        if (mConnector != null) {
            mConnector.onButtonEvent(id, action);
        }
    }

    /**@internal
     *
     * Called when trigger id changed
     *
     * @param id Trigger source's id
     *
     * @endinternal
     */
    public void onDefaultTriggerIdChanged(int id) {
        if (mConnector != null) {
            mConnector.onDefaultTriggerIdChanged(id);
        }
    }

    public abstract void closeVrActivity();

    public void onCreate(Bundle savedState) {
        Log.d(TAG, "onCreate");
        // The native overlay and screenshot setup run only when a connector exists, and only after
        // it has received onCreate. With no connector, neither native init happens, and the
        // matching pause and destroy calls are also skipped.
        if (mConnector != null) {
            mConnector.onCreate((Activity)mContext, savedState);
            nativeOverlayInit(mContext.getAssets());
            nativeScreenshotInit();
        }

        if (mConfigServiceConnector != null) {
            // This line runs on every onCreate. mContext must be an Activity here, or the cast
            // throws ClassCastException.
            mConfigServiceConnector.onCreate((Activity)mContext, savedState);
        }
        if (mMiracastConnector != null) {
            mMiracastConnector.onCreate((Activity)mContext, savedState);
        }

        // Reads the "loadingLogo" boolean from the application's manifest meta-data, defaulting to
        // true when the key is missing. With no meta-data block, metaData is null and getBoolean
        // throws. The broad catch logs this, and mShowLoadingLogo keeps its previous value.
        try {
            ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(
                    mContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            final String key_load_logo = "loadingLogo";
            mShowLoadingLogo = bundle.getBoolean(key_load_logo, true);
        } catch (Exception e) {
            Log.e(TAG, "Exception when read '" + "showLogoImage" +
                    "' meta-data from AndroidManifest.xml");
        }
    }

    public static String getPlatformType() {
        return mVRPlatformType;
    }

    /**
     * Seeds the connector with the current interaction mode and gaze trigger type, both read from
     * native.
     */
    private void notifyInteractionMode() {
        Log.d(TAG, "notifyInteractionMode()");
        if (null != mConnector) {
            mConnector.onInteractionModeChange(VRJniBridge.nativeGetInteractionMode());
            mConnector.onGazeTriggerChange(VRJniBridge.nativeGetGazeTriggerType());
        }
        else {
            Log.w(TAG, "The object of mConnector should not be null.");
        }
    }

    public static boolean showLoadingLogo() {
        return mShowLoadingLogo;
    }

    public abstract void onStart();

    public abstract void onStop();

    public abstract boolean onKeyDown(int keyCode, KeyEvent event);

    public abstract boolean dispatchKeyEvent(KeyEvent event);

    public abstract void onLowMemory();

    public abstract void onWindowFocusChanged(boolean hasFocus);

    /**@internal
     *
     * Called when VRActivity has been destroyed.
     *
     * @endinternal
     */
    public void onDestroy() {

        // Only the config and Miracast connectors are released here. mConnector and the native
        // overlay are released in onOverlayDestroy.
        Log.d(TAG, "onDestroy");

        if (mConfigServiceConnector != null)
        {
            mConfigServiceConnector.onDestroy();
        }
        if (mMiracastConnector != null)
        {
            mMiracastConnector.onDestroy();
        }
    }

    /**@internal
    *
    * Called when client pause
    *
    * @endinternal
    */
    public void triggerClientPause() {
        Log.d(TAG, "triggerClientPause()");

        if (mConnector != null)
        {
            // The connector is paused before the native overlay, and both are skipped when there
            // is no connector. This is the only place the native overlay pause is called.
            mConnector.onVRActivityPause();
            nativeOverlayOnPause();
        }
    }

    /**@internal
    *
    * Called when client ready
    *
    * @endinternal
    */
    public void triggerClientReady() {
        Log.d(TAG, "triggerClientReady()");

        // All connectors are notified first. The interaction-mode push comes last and happens only
        // on the first call.
        if (mConnector != null)
        {
            mConnector.triggerClientReady();
        }
        if (mConfigServiceConnector != null) {
            mConfigServiceConnector.triggerClientReady();
        }
        if (mMiracastConnector != null) {
            mMiracastConnector.triggerClientReady();
        }

        // The flag is set even when there is no connector. In that case notifyInteractionMode only
        // logs a warning, and this instance never makes the push.
        if (!mNativeSDKInited) {
            notifyInteractionMode();
            mNativeSDKInited = true;
        }
    }

    /**@internal
    *
    * Forwards a button event with a value to the service connector.
    *
    * @param id Button's id
    *
    * @param action Button's action
    *
    * @param value Button's value
    *
    * @endinternal
    */
    public void onButtonEvent(int id, int action, int value) {
        if (mConnector != null)
        {
            mConnector.onButtonEvent(id, action, value);
        }
    }

    /**@internal
     *
     * Called when VRActivity paused
     *
     * @endinternal
     */
    public void onPause() {
        Log.d(TAG, "onPause");

        // Only the config and Miracast connectors pause here. mConnector and the native overlay
        // pause in triggerClientPause.
        if(mConfigServiceConnector != null)
        {
            mConfigServiceConnector.onVRActivityPause();
        }
        if (mMiracastConnector != null) {
            mMiracastConnector.onVRActivityPause();
        }
    }

    /**@internal
     *
     * Called when VRActivity resumed
     *
     * @endinternal
     */
    public void onResume() {
        Log.d(TAG, "onResume");

        // Mirrors onPause: only the config and Miracast connectors are resumed.
        if(mConfigServiceConnector != null)
        {
            mConfigServiceConnector.onVRActivityResume();
        }

        if (mMiracastConnector != null) {
            mMiracastConnector.onVRActivityResume();
        }
    }

    /**@internal
     *
     * Called when HMD lost tracking
     *
     * @param hasLost
     *            Has lost the tracking status of HMD
     *
     * @endinternal
     */
    public void onHMDLostTracking(boolean hasLost) {
        Log.d(TAG, "onHMDLostTracking()");
        if (mConnector != null)
        {
            mConnector.onHMDLostTracking(hasLost);
        }
    }

    /**@internal
     *
     * Called when the VR environment verification has completed.
     *
     * @endinternal
     */
    public void onVrEnvironmentVerifyCompleted(boolean bValid) {
        Log.d(TAG, "onVrEnvironmentVerifyCompleted");
        // The config connector is notified before the service connector.
        if (mConfigServiceConnector != null)
        {
            mConfigServiceConnector.onVrEnvironmentVerifyCompleted(bValid);
        }
        if (mConnector != null)
        {
            mConnector.onVrEnvironmentVerifyCompleted(bValid);
        }
    }

    public void registerMirrorScreenSettingCallback(VRMiracastConnector.Callback callback) {
        // No null check is needed: mMiracastConnector is assigned once in the constructor and
        // never cleared.
        mMiracastConnector.registerCallback(callback);
    }

    /**@internal
     *
     * Called when the gaze trigger be changed.
     *
     * @endinternal
     */
    public void onGazeTriggerChange(int trigger) {
        if (mConnector != null)
        {
            mConnector.onGazeTriggerChange(trigger);
        }
    }

    /**@internal
     *
     * Called when the interaction mode be changed.
     *
     * @param mode
     *            The current interaction mode
     *
     * @endinternal
     */
    public void onInteractionModeChange(int mode) {
        if (mConnector != null)
        {
            mConnector.onInteractionModeChange(mode);
        }
    }

    /**@internal
     *
     * Called when the view of VRActivity had focused.
     *
     * @endinternal
     */
    public void onVROverlayResume() {
        Log.d(TAG, "onVROverlayResume()");
        if (mConnector != null)
        {
            mConnector.onVROverlayResume();
        }
    }

    /**@internal
     *
     * Releases the service connector and the native overlay.
     *
     * @endinternal
     */
    public void onOverlayDestroy() {
        Log.d(TAG, "onOverlayDestroy");
        // The connector is released before the native overlay, and both are skipped when there is
        // no connector. mConnector is not cleared, so a second call repeats both releases.
        if (mConnector != null)
        {
            Log.d(TAG, "releasing mConnector");
            mConnector.onDestroy();
            Log.d(TAG, "releasing nativeOverlayOnDestroy");
            nativeOverlayOnDestroy();
        }
        Log.d(TAG, "onOverlayDestroy End");
    }

/**@internal
     *
     * Called when the view of VRActivity had dismissed.
     *
     * @param overlayId
     *            The id of the overlay.
     * @endinternal
     */
    public void onOverlayDismiss(int overlayId) {
        Log.d(TAG, "VRActivity::onOverlayDismiss(int overlayId) overlayId=" + overlayId);
        if (mConnector != null)
        {
            mConnector.onOverlayDismiss(overlayId);
        }
    }

    /**@internal
     *
     * Called when the view of VRActivity has just been shown.
     *
     * @param overlayId
     *            The id of the overlay.
     *
     * @endinternal
     */
    public void onOverlayShow(int overlayId) {
        Log.d(TAG, "VRActivity::onOverlayShow(int overlayId) overlayId=" + overlayId);
        if (mConnector != null)
        {
            mConnector.onOverlayShow(overlayId);
        }
    }

    /**@internal
     *
     * Forwards a ray event to the service connector.
     *
     * @endinternal
     */
    public void onRayEvent(int action, float distance, float intersectX, int intersectY) {
        if (mConnector != null)
        {
            mConnector.onRayEvent(action, distance, intersectX, intersectY);
        }
    }

    /**
     * Native hooks tied to the lifecycle above: init in onCreate, pause in triggerClientPause,
     * destroy in onOverlayDestroy. Each runs only when mConnector is set, and the returned status
     * is ignored.
     */
    private native int nativeOverlayInit(AssetManager assetMgr);

    private native int nativeOverlayOnDestroy();

    protected native int nativeOverlayOnPause();

    protected native int nativeOverlayOnResume();

    private native boolean nativeScreenshotInit();

    protected Context getContext() {
        if (mContext != null) {
            return mContext;
        } else {
            return null;
        }
    }

    public abstract void setPresentView(View view);

    public abstract void setUsingRenderBaseActivity(boolean isEnabled);

    /**@internal
    *
    * Get the next serial number for the given type
    *
    * @endinternal
    */
    public static native int nativeGetNextSerialNumber(int type);

    /**@internal
    *
    * Get the total count in the queue
    *
    * @endinternal
    */
    public static native int nativeGetTotalCountInQueue();

    /**@internal
    *
    * Set the dashboard bitmap
    *
    * @endinternal
    */
    public static native int nativeSetDashboard(Bitmap bmp);

    /**@internal
    *
    * Set the dashboard pose
    *
    * @endinternal
    */
    public static native int nativeSetDashboardPose(double[] touchedInWinMat3F);

    /**@internal
    *
    * Show the dashboard
    *
    * @endinternal
    */
    public static native int nativeShowDashboard();

    /**@internal
    *
    * Hide the dashboard
    *
    * @endinternal
    */
    public static native int nativeHideDashboard();

    /**@internal
    *
    * Remove overlay serial number
    *
    * @endinternal
    */
    public static native void nativeRemoveOverlaySerialNumber(int type, int id);

    /**@internal
    *
    * Get overlay transform type
    *
    * @endinternal
    */
    public static native int nativeGetOverlayTransformType(int id);

    /**@internal
    *
    * Get overlay tracked-device-relative transform
    *
    * @endinternal
    */
    public static native float[] nativeGetOverlayTransformTrackedDeviceRelative(int id);

    /**@internal
    *
    * destroy overlay
    *
    * @endinternal
    */
    public static native int nativeDestroyOverlay(int id);

    /**@internal
    *
    * Get overlay alpha
    *
    * @endinternal
    */
    public static native float nativeGetOverlayAlpha(int id);

    /**@internal
    *
    * Set overlay tracked-device-relative transform
    *
    * @endinternal
    */
    public static native int nativeSetOverlayTransformTrackedDeviceRelative(int id, double[] matrix3x4);

    /**@internal
    *
    * Set overlay transform pose
    *
    * @endinternal
    */
    public static native int nativeSetOverlayPose(int id, double[] matrix3x4);

    /**@internal
    *
    * Set overlay transform absolute
    *
    * @endinternal
    */
    public static native int nativeSetOverlayTransformAbsolute(int id, double[] matrix3x4);

    /**@internal
    *
    * Set overlay width
    *
    * @endinternal
    */
    public static native int nativeSetOverlayWidth(int id, float width);

    /**@internal
    *
    * Set overlay size
    *
    * @endinternal
    */
    public static native int nativeSetOverlaySize(int id, float w);

    /**@internal
    *
    * Set overlay height
    *
    * @endinternal
    */
    public static native int nativeSetOverlayHeight(int id, float height);

    /**@internal
    *
    * Set overlay focus
    *
    * @endinternal
    */
    public static native int nativeSetOverlayFocus(boolean focus);

    ///////////////////////////////////////////////////
    // <---------- Miracast API ----------------
    ///////////////////////////////////////////////

    public static native int nativeVirtualDisplayAdd(Surface surface, int groupID);

    public static native void nativeVirtualDisplayRemove(int displayID);

    ///////////////////////////////////////////////
    // ---------- Miracast API ---------------->
    ///////////////////////////////////////////////

    /**@internal
    *
    * Set the loading bitmap
    *
    * @endinternal
    */
    public static native int nativeLoadingBitmap(Bitmap bmp);

    /**@internal
    *
    * Customize the chaperone
    *
    * @endinternal
    */
    public static native void nativeCustomizeChaperone(Bitmap outerBmp, Bitmap innerBmp,
                                                float range, float fadeDistance, float frequency);

    /**@internal
    *
    * Set the gaze bitmap
    *
    * @endinternal
    */
    public static native int nativeGazeBitmap(Bitmap bitmap);

    /**@internal
    *
    * Set overlay color
    *
    * @endinternal
    */
    public static native int nativeSetOverlayColor(int id, float r, float g, float b);

    /**@internal
    *
    * Get overlay color
    *
    * @endinternal
    */
    public static native float[] nativeGetOverlayColor(int id);

    /**@internal
    *
    * Get the next dashboard serial number
    *
    * @endinternal
    */
    public static native int nativeGetNextDashboardSerialNumber();

    /**@internal
    *
    * Whether the dashboard is shown
    *
    * @endinternal
    */
    public static native boolean nativeIsDashboardShown();

    /**@internal
    *
    * Whether the native dashboard is created
    *
    * @endinternal
    */
    public static native boolean nativeIsNativeDashboardCreated();

    /**@internal
    *
    * Show overlay
    *
    * @endinternal
    */
    public static native int nativeShowOverlay(int id);

    /**@internal
    *
    * Create overlay
    *
    * @endinternal
    */
    public static native int nativeCreateOverlay(int id);

    /**@internal
    *
    * Recreate overlay
    *
    * @endinternal
    */
    public static native int nativeRecreateOverlay(int id, int type);

    /**@internal
    *
    * Remove dashboard serial number
    *
    * @endinternal
    */
    public static native void nativeRemoveDashboardSerialNumber(int id);

    /**@internal
    *
    * Reset the zero pose
    *
    * @endinternal
    */
    public static native int nativeResetZeroPose();

    /**@internal
    *
    * contoller api
    *
    * @endinternal
    */
    public static native void nativeSetControllerTranslation(float x, float y, float z);

    /**@internal
    *
    * contoller api
    *
    * @endinternal
    */
    public static native void nativeSetControllerArmModeAttribute(float[] src, int attrCount);

    /**@internal
    *
    * contoller api
    *
    * @endinternal
    */
    public static native void nativeSetControllerPointAttribute(float[] src);

    /**@internal
    *
    * contoller api
    *
    * @endinternal
    */
    public static native void nativeSetControllerBeamAttribute(float[] src);

    /**@internal
    *
    * contoller api
    *
    * @endinternal
    */
    public static native void nativeSetControllerBeamStartColor(float r, float g, float b, float a);

    /**@internal
    *
    * contoller api
    *
    * @endinternal
    */
    public static native void nativeSetControllerBeamWidth(float startW, float endW);

    /**@internal
    *
    * Set whether the overlay shows a shadow
    *
    * @endinternal
    */
    public static native int nativeSetShowShadow(int id, boolean show);

    /**@internal
    *
    * Set shadow alpha
    *
    * @endinternal
    */
    public static native int nativeSetShadowAlpha(float alpha);

    /**@internal
    *
    * Set OverlayAttribute classes to nativce
    *
    * @endinternal
    */
    public static native void nativeSetOverlayAttributeClass(VRConfigServiceConnector.OverlayAttribute oat);

    /**@internal
    *
    * Set ControllerPointAttribute classes to nativce
    *
    * @endinternal
    */
    public static native void nativeSetControllerPointAttributeClass(VRConfigServiceConnector.ControllerPointAttribute cpat);

    /**@internal
    *
    * Set ControllerBeamAttribute classes to nativce
    *
    * @endinternal
    */
    public static native void nativeSetControllerBeamAttributeClass(VRConfigServiceConnector.ControllerBeamAttribute cbat);

    /**@internal
    *
    * Set ControllerArmModelAttribute classes to nativce
    *
    * @endinternal
    */
    public static native void nativeSetControllerArmModeAttributeClass(VRConfigServiceConnector.ControllerArmModelAttribute camat);

    /**@internal
    *
    * Set StencilMeshAttribute classes to nativce
    *
    * @endinternal
    */
    public static native void nativeSetStencilMeshAttribute(VRConfigServiceConnector.StencilMeshConfigAttribute cbat);

    /**@internal
    *
    * Set PerformanceAttribute classes to nativce
    *
    * @endinternal
    */
    public static native void nativeSetPerformanceAttribute(VRConfigServiceConnector.PerformanceConfigAttribute cbat);

    /**@internal
    *
    * Set watchdog attribute to nativce
    *
    * @endinternal
    */
    public static native void nativeSetWatchDogConfig(VRConfigServiceConnector.WatchDogConfig watchDogConfig);

    /**@internal
    *
    * Set system overlay duration
    *
    * @endinternal
    */
    public static native int nativeSetSystemOverlayDuration(int millisecondes);

    /**@internal
    *
    * Set overlay bitmap
    *
    * @endinternal
    */
    public static native int nativeSetOverlay(int overlayType, Bitmap bmp);

    /**@internal
    *
    * Wait and set overlay bitmap
    *
    * @endinternal
    */
    public static native int nativeWaitSetOverlay(int overlayType, Bitmap bmp, int nextFrameSequence);

    /**@internal
    *
    * Wait and set dashboard bitmap
    *
    * @endinternal
    */
    public static native int nativeWaitSetDashboard(Bitmap bmp, int nextFrameSequence);

    /**@internal
    *
    * Get a setting value by key
    *
    * @endinternal
    */
    public static native String nativeGetSetting(String key);

    /**@internal
    *
    * Set overlay alpha
    *
    * @endinternal
    */
    public static native int nativeSetOverlayAlpha(int id, float alpha);

    /**@internal
    *
    * Hide overlay
    *
    * @endinternal
    */
    public static native int nativeHideOverlay(int id);

    /**@internal
    *
    * Whether the overlay is shown
    *
    * @endinternal
    */
    public static native boolean nativeIsOverlayShow(int id);
}
