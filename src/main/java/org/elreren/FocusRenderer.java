/*
 * Bridges per-frame rendering to a native renderer. The constructor obtains a native handle that
 * the other native calls receive. Each frame fetches controller states, hands them to the view
 * manager's controller manager, and then delegates eye drawing to the view manager. Controller
 * bytes are decoded only when they differ from the previous frame's bytes. Tracking, field of
 * view, recentering and timewarp pass straight to native code.
 */
package org.elreren;

import android.opengl.GLSurfaceView;

import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.elreren.openvr.FrameworkController;
import org.elreren.openvr.PoseState;
import org.elreren.utility.Log;

public class FocusRenderer implements GLSurfaceView.Renderer {
    /**
     * True until the first beforeDrawFrame, which uses it to run surface setup exactly once.
     */
    boolean initSurfaceOnce = true;
    private long nativeFocusRenderer;
    private FocusViewManager mViewManager;
    private float[] mostRecentHeadMatrix;
    private ArrayList<FrameworkController> activeControllers = new ArrayList<FrameworkController>();
    /**
     * The last raw controller bytes seen, compared by content so unchanged frames skip decoding.
     */
    byte[] lastControllerData = null;

    public static float[] DebugTimewarp = new float[16];

    public FocusRenderer(FocusViewManager manager) {
        mViewManager = manager;
        Log.e("QWE","FocusRender");
        nativeFocusRenderer = nativeInitRenderer();
    }

    public void afterDrawFrame() {
        mViewManager.afterDrawEyes();
    }

    public void beforeDrawFrame() {
        // Always queries at 0 seconds; when the data is unchanged, the controller manager receives
        // an empty array.
        FrameworkController[] controllerData = getControllerData(0);
        mViewManager.controllerManager.setControllers(controllerData);

        // The first frame runs the view manager's surface setup, which also signals readiness,
        // before any eye is drawn.
        if(initSurfaceOnce) {
            onSurfaceCreatedTemp();
            initSurfaceOnce = false;
        }

        mViewManager.beforeDrawEyes();
    }

    private native byte[] nativeGetControllerStates(long thisPtr, float secondsFromStart);

    private native long nativeInitRenderer();

    private native float[] nativeGetTrackingData(long thisPtr, float secondsFromStart);

    public FrameworkController[] getControllerData(float secondsFromStart) {
        byte[] controllerData = nativeGetControllerStates(nativeFocusRenderer, secondsFromStart);

        // Compares by content; two null arrays also count as equal, which gives an empty result.
        if(Arrays.equals(lastControllerData, controllerData)) {
            return new FrameworkController[0];
        }

        lastControllerData = controllerData;

        // The left record starts at byte 0 and the right at byte 200, so the array needs at least
        // 400 bytes or FocusController throws IllegalArgumentException.
        FrameworkController leftController = new FocusController(mViewManager.getActivity().getGVRContext(), controllerData, 0, PoseState.HandType.Left);
        FrameworkController rightController = new FocusController(mViewManager.getActivity().getGVRContext(), controllerData, 200, PoseState.HandType.Right);

        // The list is reused and cleared on each call; a controller whose timestamp is 0 or
        // negative is left out, so the result holds zero, one or two entries.
        activeControllers.clear();
        if(leftController.getPoseState().getTimestamp() > 0) activeControllers.add(leftController);
        if(rightController.getPoseState().getTimestamp() > 0) activeControllers.add(rightController);

        FrameworkController[] result = new FrameworkController[activeControllers.size()];
        return activeControllers.toArray(result);
    }

    public float[] getTrackingData(float secondsFromStart) {
        // Keeps the latest head matrix in addition to returning it.
        mostRecentHeadMatrix = nativeGetTrackingData(nativeFocusRenderer, secondsFromStart);
        return mostRecentHeadMatrix;
    }

    public void onDrawEye(int target) {
        mViewManager.onDrawEye(target);
    }

    @Override
    public void onDrawFrame(GL10 gl) {

    }

    private void onSurfaceCreatedTemp() {
        mViewManager.onSurfaceCreated();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        mViewManager.onSurfaceCreated();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    public void recenterOrientation() {
        nativeRecenterOrientation(nativeFocusRenderer);
    }

    public void setCameraRig(GVRCameraRig gvrCameraRig) {
        nativeSetCameraRig(nativeFocusRenderer, gvrCameraRig.getNative());
    }

    public void setTimewarpEnabled(boolean enable) {
        nativeSetTimewarpEnabled(nativeFocusRenderer, enable);
    }

    public void updateTimewarp(float[] matrix) {
        nativeUpdateTimewarp(nativeFocusRenderer, matrix);
    }

    private native void nativeRecenterOrientation(long thisPtr);

    private native void nativeSetCameraRig(long thisPtr, long gvrCameraRigNative);

    private native void nativeSetTimewarpEnabled(long thisPtr, boolean enable);

    private native void nativeUpdateTimewarp(long thisPtr, float[] matrix);

    private native float[] nativeGetFov(long thisPtr, int index);

    public float[] getFov(int eye) {
        return nativeGetFov(nativeFocusRenderer, eye);
    }

    static {
        // Loads the native library when the class is initialized, before the constructor's native
        // call can run.
        System.loadLibrary("focus_backend");
    }
}
