// Stand-in for the 3D engine fork's activity (org.elreren.GVRActivity): creates the headset backend's delegate
// (org.elreren.FocusActivityDelegate), asks it for the view manager and camera rig when the app sets its main, runs
// the render thread while resumed and forwards tracking, field of view and timewarp to the backend.
package org.elreren;

import android.app.Activity;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import org.elreren.utility.VrAppSettings;

public class GVRActivity extends Activity {
    /** The backend, found by name as the engine loads it. */
    private static final String DELEGATE_CLASS = "org.elreren.FocusActivityDelegate";

    private GVRActivityDelegate mDelegate;
    private IActivityNative mActivityNative;
    private GVRConfigurationManager mConfigurationManager;
    private VrAppSettings mAppSettings;
    private GVRMain mGVRMain;
    private GVRViewManager mViewManager;
    private boolean mResumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            mDelegate = (GVRActivityDelegate) Class.forName(DELEGATE_CLASS).newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no headset backend " + DELEGATE_CLASS, e);
        }
        mDelegate.onCreate(this);
        mActivityNative = mDelegate.getActivityNative();
        mConfigurationManager = mDelegate.makeConfigurationManager(this);
        mAppSettings = mDelegate.makeVrAppSettings();
    }

    /** Builds the view manager (the GVRContext) and camera rig for the app's main; onInit follows on the first frame. */
    public void setMain(GVRMain gvrMain, String dataFileName) {
        mGVRMain = gvrMain;
        mDelegate.setMain(gvrMain, dataFileName);
        if (dataFileName != null) {
            mDelegate.parseXmlSettings(getAssets(), dataFileName);
        }
        mDelegate.onInitAppSettings(mAppSettings);
        mViewManager = mDelegate.makeViewManager(mConfigurationManager.usingMultiview());
        mDelegate.setViewManager(mViewManager);
        mActivityNative.setCameraRig(mViewManager.getMainScene().getMainCameraRig());
        if (mResumed) {
            mViewManager.startRendering();
        }
    }

    public GVRMain getMain() {
        return mGVRMain;
    }

    public GVRContext getGVRContext() {
        return mViewManager;
    }

    public GVRViewManager getViewManager() {
        return mViewManager;
    }

    public GVRConfigurationManager getConfigurationManager() {
        return mConfigurationManager;
    }

    public VrAppSettings getAppSettings() {
        return mAppSettings;
    }

    GVRActivityDelegate getDelegate() {
        return mDelegate;
    }

    public float[] getFov(int eye) {
        return mActivityNative.getFov(eye);
    }

    public float[] getTrackingData(float secondsAhead) {
        return mActivityNative.getCurrentTrackingData(secondsAhead);
    }

    public void updateTimewarp(float[] matrix) {
        mActivityNative.updateTimewarp(matrix);
    }

    /** With no frame pose to hand, timewarp takes the current head pose. */
    public void updateTimewarpLocally() {
        mActivityNative.updateTimewarp(mActivityNative.getCurrentTrackingData(0f));
    }

    public void setTimewarpEnabled(boolean enable) {
        mActivityNative.setTimewarpEnabled(enable);
    }

    public void recenterOrientation() {
        mActivityNative.recenterOrientation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mResumed = true;
        mDelegate.onResume();
        if (mViewManager != null) {
            mViewManager.startRendering();
        }
    }

    @Override
    protected void onPause() {
        mResumed = false;
        if (mViewManager != null) {
            mViewManager.stopRendering();
        }
        mDelegate.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mViewManager != null) {
            mViewManager.stopRendering();
        }
        mActivityNative.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDelegate.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mDelegate.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mDelegate.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return mDelegate.onKeyLongPress(keyCode, event) || super.onKeyLongPress(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        if (!mDelegate.onBackPress()) {
            super.onBackPressed();
        }
    }

    /** What a headset backend gives the engine. */
    public interface GVRActivityDelegate {
        IActivityNative getActivityNative();

        GVRCameraRig makeCameraRig(GVRContext context);

        GVRConfigurationManager makeConfigurationManager(GVRActivity activity);

        GVRViewManager makeMonoscopicViewManager();

        GVRViewManager makeViewManager(boolean useMultiview);

        VrAppSettings makeVrAppSettings();

        void onConfigurationChanged(Configuration newConfig);

        void onCreate(GVRActivity activity);

        void onInitAppSettings(VrAppSettings appSettings);

        void onPause();

        void onResume();

        void setViewManager(GVRViewManager viewManager);

        void parseXmlSettings(AssetManager assetManager, String fileName);

        boolean onKeyDown(int keyCode, KeyEvent event);

        boolean onKeyUp(int keyCode, KeyEvent event);

        boolean onKeyLongPress(int keyCode, KeyEvent event);

        boolean onBackPress();

        boolean setMain(GVRMain main, String fileName);
    }
}
