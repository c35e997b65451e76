/*
 * Wraps a single, lazily created camera implementation so native code can start and stop a preview
 * and receive its frames. The public startCamera stores a caller handle and a preview size. The
 * private startCamera then creates the camera on first use, starts it with an internal callback,
 * and sets alreadyInUse only on a zero result. Each delivered frame goes to native code tagged
 * with the stored handle, and stopCamera(long) acts only when given that same handle. Results are
 * integer codes: 0 success, 3 wrong handle, 7 already started, 99 no camera instance, otherwise
 * whatever the camera returned.
 */
package com.htc.vr.sdk;

import android.content.Context;
import android.os.Build;
import android.util.Log;

public class VRCameraService {
    private static final String TAG = "VRCameraService";

    /**
     * Handle from the last public startCamera call; it is attached to every forwarded frame and
     * compared by stopCamera(long).
     */
    private long mHandle = 0;

    private VRCamera mVRCamera = null;
    private static VRCameraService mVRCameraService = null;

    private int screenWidth = 0;
    private int screenHeight = 0;

    private boolean alreadyInUse = false;
    private boolean stopCameraWhilePause = false;

    private int mPreviewWidth;
    private int mPreviewHeight;

    /**
     * Static, so every instance's getCameraInstance uses the context passed to the most recently
     * constructed service.
     */
    private static Context mContext = null;

    public VRCameraService(Context context) {
        Log.v(TAG, "VRCameraService ctor");
        if (context != mContext) {
            mContext = context;
        }
        alreadyInUse = false;
        stopCameraWhilePause = false;
        initNative();
    }

    /**
     * Passes camera frames into native code, adding mHandle, which is read when each frame is
     * delivered rather than when the callback is created.
     */
    private VRCamera.VRCameraCallback mCallback = new VRCamera.VRCameraCallback() {
        @Override
        public void onFrameAvailable(byte[] data, int frame_width, int frame_height, int format) {
            VRCameraService.this.onCameraFrameAvailable(data, frame_width, frame_height, mHandle, format);
        }
    };
    
    /**
     * Creates the camera once and reuses it. When no context has been set it returns null and
     * leaves mVRCamera null. SDK level 22 or later gets the Camera2-based class; older levels get
     * the legacy one.
     */
    private VRCamera getCameraInstance() {
        if (mVRCamera == null) {
            if (mContext == null) {
                Log.e(TAG, String.format("Context is null, cant create camera instance"));
                return null;
            }
            Log.i(TAG, String.format("API Level is %d, create Camera instance and get suitable size",android.os.Build.VERSION.SDK_INT)); 
            
            //create instance, camera2 API from API level 22 on
            if (android.os.Build.VERSION.SDK_INT >= 22) {
                mVRCamera = new VRAndroidCamera2(mContext);
            } else {
                mVRCamera = new VRAndroidCamera(mContext);
            }
        }
        return mVRCamera;
    }

    /**
     * Stops a running camera and records that the pause stopped it; does nothing if no start
     * succeeded.
     */
    public void onPause() {
        Log.v(TAG, "onPause");
        if(alreadyInUse) {
            stopCamera();
            stopCameraWhilePause = true;
        }
    }
    
    public void onResume() {
    }

    public void clean() {
        stopCamera();
        shutdownNative();
    }

    public float[] getCameraIntrinsic() {
        if (mVRCamera == null) {
            getCameraInstance(); //must be called
        }

        if (mVRCamera == null)
            return null;

        return mVRCamera.getCameraIntrinsic();
    }

    /**
     * When no camera instance can be created, this returns the last cached value, which is 0
     * before any successful read.
     */
    public int getFrameHeight() {
        if (mVRCamera == null) {
            getCameraInstance(); //must be called
        }

        if (mVRCamera != null) {
            screenHeight = mVRCamera.getFrameHeight();
        }

        Log.i(TAG, String.format("getFrameHeight return frame width = %d", screenHeight));

        return screenHeight;
    }

    /**
     * Same caching as getFrameHeight: with no camera, the previous width (initially 0) is
     * returned.
     */
    public int getFrameWidth() {
        if (mVRCamera == null) {
            getCameraInstance(); //must be called
        }

        if (mVRCamera != null) {
            screenWidth = mVRCamera.getFrameWidth();
        }

        Log.i(TAG, String.format("getFrameWidth return frame width = %d", screenWidth));

        return screenWidth;
    }    

    public int startCamera(int width, int height, long handle){
        mHandle = handle;
        mPreviewWidth = width;
        mPreviewHeight = height;
        return startCamera(mPreviewWidth, mPreviewHeight, mCallback);
    }

    /**
     * Returns 3 and leaves the camera running when the handle differs from the one given to
     * startCamera; otherwise it stops the camera and returns 0.
     */
    public int stopCamera(long handle){
        if(handle == mHandle) {
            stopCamera();
        } else {
            Log.w(TAG, String.format("Attending to use invalid handle (%d) to stop camera, skip it!", handle));
            return 3;
        }
        return 0;
    }

    /**
     * Clears alreadyInUse even when no camera could be created, so a later start is not refused
     * with 7.
     */
    private void stopCamera() {
        if (mVRCamera == null) {
            getCameraInstance(); //must be called
        }

        if (mVRCamera != null) {
            mVRCamera.stopCamera();
        }

        alreadyInUse = false;
    }

    private int startCamera(int width, int height, VRCamera.VRCameraCallback callback){
        int ret;

        Log.d(TAG, String.format("startCamera, width = %d, height =%d", width, height));

        // A second start without a stop in between is refused here, before the camera is touched.
        if(alreadyInUse) {
            return 7; // camera is already in use
        }
        
        if (mVRCamera == null) {
            getCameraInstance(); //must be called
        }
        
        if (mVRCamera != null) {
            ret = mVRCamera.startCamera(width, height, callback);
        } else {
            ret = 99;  //error: no camera instance
        }

        // Any nonzero result, including 99, leaves the service marked not in use, so start can be
        // retried.
        if (ret == 0) {
            alreadyInUse = true;
        } else {
            alreadyInUse = false;
        }

        Log.d(TAG, String.format("startCamera, ret is %d", ret));

        return ret;
    }

    public native void initNative();

    public native void shutdownNative();

    public native void onCameraFrameAvailable(byte[] data, int frame_width, int frame_height, long handle, int format);
}
