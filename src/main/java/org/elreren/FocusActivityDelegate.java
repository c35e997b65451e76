/*
 * Adapts the framework's activity delegate contract to the VR SDK. onCreate binds the activity and
 * starts the SDK object, and makeViewManager builds the view manager together with a renderer
 * wrapping it. Most later calls forward to one of those objects. The renderer is assigned only in
 * makeViewManager, so the tracking, field-of-view, recenter, timewarp and camera-rig calls must
 * come after it. Pause and resume go straight to the SDK object, which exists only after onCreate.
 */
package org.elreren;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;

import com.htc.vr.sdk.VR;

import org.elreren.utility.Log;
import org.elreren.utility.VrAppSettings;

public class FocusActivityDelegate implements GVRActivity.GVRActivityDelegate, IActivityNative {
    private String TAG = "FocusAD";
    private FocusRenderer renderer;
    private FocusViewManager focusViewManager;
    private GVRActivity mActivity;
    private GLSurfaceView mSurfaceView;
    /**
     * SDK handle created in onCreate; onPause and onResume dereference it, so they must not run
     * before onCreate.
     */
    VR focusVrApi;

    @Override
    public IActivityNative getActivityNative() {
        return this;
    }

    @Override
    public float[] getCurrentTrackingData(float secondsFromStart) {
        return renderer.getTrackingData(secondsFromStart);
    }

    @Override
    public float[] getFov(int eye) {
        return renderer.getFov(eye);
    }

    @Override
    public GVRCameraRig makeCameraRig(GVRContext context) {
        return new FocusCameraRig(context);
    }

    @Override
    public GVRConfigurationManager makeConfigurationManager(GVRActivity activity) {
        // Reports multiview as unused and isHmtConnected as false regardless of device state.
        return new GVRConfigurationManager(activity) {
            @Override
            public boolean usingMultiview() {
                return false;
            }

            @Override
            public boolean isHmtConnected() {
                return false;
            }
        };
    }

    @Override
    public GVRViewManager makeMonoscopicViewManager() {
        throw new UnsupportedOperationException();
    }

    @Override
    public GVRViewManager makeViewManager(boolean useMultiview) {
        // Reads mActivity, so onCreate must already have run; the renderer built here keeps this
        // same view manager for its draw callbacks.
        focusViewManager = new FocusViewManager(mActivity, mActivity.getMain(), useMultiview);
        renderer = new FocusRenderer(focusViewManager);
        return focusViewManager;
    }

    @Override
    public VrAppSettings makeVrAppSettings() {
        VrAppSettings settings = new VrAppSettings();
        // Both eye buffer dimensions get the same default, giving a square per-eye buffer.
        VrAppSettings.EyeBufferParams eyeBufferParams = settings.getEyeBufferParams();
        eyeBufferParams.setResolutionHeight(VrAppSettings.DEFAULT_FBO_RESOLUTION);
        eyeBufferParams.setResolutionWidth(VrAppSettings.DEFAULT_FBO_RESOLUTION);
        return settings;
    }

    @Override
    public long getNative() {
        return 0;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onCreate(GVRActivity activity) {
        Log.e("qwe", "onCreate");
        // Rejects null before storing it, because the SDK object and makeViewManager both rely on
        // mActivity.
        if (activity == null)
            throw new IllegalArgumentException();
        mActivity = activity;
        focusVrApi = new VR(mActivity);
        // The SDK object is driven through create and start immediately after construction, with
        // no saved state passed.
        focusVrApi.onCreate(null);
        focusVrApi.onStart();
    }

    @Override
    public void onInitAppSettings(VrAppSettings appSettings) {
        // Turns off the dock-listener requirement on the configuration manager.
        mActivity.getConfigurationManager().setDockListenerRequired(false);
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onDock() {

    }

    @Override
    public void onPause() {
        focusVrApi.onPause();
    }

    @Override
    public void onResume() {
        focusVrApi.onResume();
    }

    @Override
    public void onUndock() {
    }

    @Override
    public void recenterOrientation() {
        renderer.recenterOrientation();
    }

    @Override
    public void setCameraRig(GVRCameraRig cameraRig) {
        // Skipped while no view manager exists; otherwise the rig goes both to native rendering,
        // through its native handle, and to the view manager, which draws nothing until a rig is
        // set.
        if (focusViewManager != null) {
            renderer.setCameraRig(cameraRig);
            focusViewManager.setCameraRig(cameraRig);
        }
    }

    @Override
    public void setTimewarpEnabled(boolean enable) {
        renderer.setTimewarpEnabled(enable);
    }

    @Override
    public void setViewManager(GVRViewManager viewManager) {
        // The cast throws ClassCastException for any view manager that is not a FocusViewManager.
        focusViewManager = (FocusViewManager) viewManager;
    }

    @Override
    public void updateTimewarp(float[] matrix) {
        renderer.updateTimewarp(matrix);
    }

    /**
     * Camera rig that discards the camera it is given and attaches a fresh custom camera per eye,
     * with render mask 1 for the left eye and 2 for the right.
     */
    static class FocusCameraRig extends GVRCameraRig {

        protected FocusCameraRig(GVRContext gvrContext) {
            super(gvrContext);
        }

        @Override
        public void attachLeftCamera(GVRCamera camera) {
            camera = new GVRCustomCamera(getGVRContext());
            camera.setRenderMask(1);
            super.attachLeftCamera(camera);
        }

        @Override
        public void attachRightCamera(GVRCamera camera) {
            camera = new GVRCustomCamera(getGVRContext());
            camera.setRenderMask(2);
            super.attachRightCamera(camera);
        }
    }

    @Override
    public void parseXmlSettings(AssetManager assetManager, String fileName) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onBackPress() {
        return false;
    }

    @Override
    public boolean setMain(GVRMain main, String fileName) {
        return true;
    }


}
