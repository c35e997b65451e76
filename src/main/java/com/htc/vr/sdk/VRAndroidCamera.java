/*
 * Drives the device camera through the android.hardware.Camera API to feed raw preview frames to a
 * VRCamera callback. getFrameWidth and getFrameHeight share a one-time query that opens a
 * temporary camera, picks a preview size and caches it. startCamera opens the field camera, checks
 * that the requested size is supported, attaches an offscreen SurfaceTexture and starts a preview.
 * Each frame then arrives in onPreviewFrame and is passed on with the stored width, height and
 * format, until stopCamera detaches and releases everything.
 */
package com.htc.vr.sdk;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;

import java.io.IOException;
import java.util.List;

public class VRAndroidCamera extends VRCamera implements Camera.PreviewCallback {
    static final int DEFAULT_HEIGHT = 720;
    static final int INVALID_FRAMESIZE = -1;
    static final int FRAME_DIFF_MAXIMUM = 99999;
    private static final String TAG = "VRAndroidCamera";
    SurfaceTexture mCameraTexture;
    Camera mCamera;
    /**
     * Set once a size query succeeds; later queries return the cached suitableWidth and
     * suitableHeight without opening the camera.
     */
    private boolean bQuerySize = false;

    public VRAndroidCamera(Context context) {
        super(context);
    }

    /**
     * Keeps the supported preview size with the smallest abs(height, 720). The strict < keeps the
     * first of equal candidates. An empty list leaves the sizes unchanged but still returns 0 and
     * caches.
     */
    private int getSuitableSize() {
        if (bQuerySize) {
            return 0;
        }

        // Starts at FRAME_DIFF_MAXIMUM, so the first listed size whose abs value is below 99999 is
        // taken and only strictly smaller values replace it.
        int diff_square = FRAME_DIFF_MAXIMUM;

        // A local camera that shadows the field, opened only for the query and released before
        // returning.
        Camera mCamera = null;
        try {
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            Log.d(TAG, "Error on open camera: " + e.getMessage());
            // The cache flag stays false on this path and the null path, so the next width or
            // height request tries the query again.
            return 7;
        }

        if (null == mCamera) {
            return 1;
        }
        Camera.Parameters camera_para = mCamera.getParameters();
        List<Camera.Size> preview_size_list = camera_para.getSupportedPreviewSizes();
        for (int i = 0; i < preview_size_list.size(); i++) {
            Camera.Size size = preview_size_list.get(i);
            Log.v(TAG, String.format("Support size [%d], width = %d, height =%d", i, size.width, size.height));
            int diff = abs(size.height, DEFAULT_HEIGHT);
            if (diff < diff_square) {
                suitableHeight = size.height;
                suitableWidth = size.width;
                diff_square = diff;
            }
        }

        Log.v(TAG, String.format("Support size width = %d, height =%d matched", suitableWidth, suitableHeight));
        mCamera.release();

        bQuerySize = true;
        return 0;
    }

    private int setCameraParams(int width, int height) {
        // Sizes outside 0..1920 by 0..1080 are rejected before querying. The size must also
        // exactly match an entry in getSupportedPreviewSizes.
        if (width < 0 || height < 0 || width > 1920 || height > 1080) {
            return 2;
        }
        boolean isFrameSizeMatch = false;
        // Requires mCamera to be open already; startCamera calls this only after Camera.open
        // succeeds.
        Camera.Parameters camera_para = mCamera.getParameters();
        List<Camera.Size> preview_size_list = camera_para.getSupportedPreviewSizes();
        for (int i = 0; i < preview_size_list.size(); i++) {
            Camera.Size size = preview_size_list.get(i);
            if (size.width == width && size.height == height) {
                Log.v(TAG, String.format("Support size [%d], width = %d, height =%d matched", i, size.width, size.height));
                isFrameSizeMatch = true;
                break;
            }
        }
        if (!isFrameSizeMatch) {
            Log.w(TAG, String.format("Preview size invalid, width = %d, height =%d", width, height));
            return 2;
        }

        // The preview format is read back from the parameters rather than set, so frames carry the
        // camera's own format.
        camera_para.setRecordingHint(true);
        camera_para.setVideoStabilization(false);
        camera_para.setPreviewSize(width, height);
        mWidth = width;
        mHeight = height;
        // mWidth, mHeight and mImageFormat are what onPreviewFrame reports with every frame.
        mImageFormat = camera_para.getPreviewFormat();

        try {
            mCamera.setParameters(camera_para);
        } catch (RuntimeException e) {
            Log.d(TAG, "Error on set camera parameter: " + e.getMessage());
            return 2;
        }


        Log.v(TAG, String.format("mWidth = %d, mHeight =%d", mWidth, mHeight));

        return 0;
    }

    protected void finalize() {
        stopCamera();
    }

    public int getFrameHeight() {
        // Returns INVALID_FRAMESIZE (-1) when the query fails, otherwise the cached height.
        int ret = getSuitableSize();
        if (ret != 0) {
            Log.w(TAG, String.format("Preview size query failure, ret =%d", ret));
            return INVALID_FRAMESIZE;
        }

        Log.i(TAG, String.format("Camera2 Preview height =%d", suitableHeight));
        return suitableHeight;
    }

    public int getFrameWidth() {
        // Returns INVALID_FRAMESIZE (-1) when the query fails, otherwise the cached width.
        int ret = getSuitableSize();
        if (ret != 0) {
            Log.w(TAG, String.format("Preview size query failure, ret =%d", ret));
            return INVALID_FRAMESIZE;
        }

        Log.i(TAG, String.format("Camera2 Preview width =%d", suitableWidth));
        return suitableWidth;
    }

    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames from any camera other than the current field camera are logged and dropped.
        if (camera == mCamera){
            Log.v(TAG, String.format("Send data from onPreviewFrame with width = %d, height =%d, format =%d", mWidth, mHeight, mImageFormat));
            mCameraCallback.onFrameAvailable(data, mWidth, mHeight, mImageFormat);
        }
        else
        {
            Log.w(TAG, String.format("invalid camera, width = %d, height =%d", mWidth, mHeight));
        }
    }

    public int startCamera(int width, int height, VRCameraCallback receiver) {
        Log.i(TAG, String.format("startCamera, width = %d, height =%d", width, height));
        int ret = 0;
        // A camera still open, even one left by a start that failed after opening, makes this
        // return 7 until stopCamera runs.
        if (mCamera != null) {
            return 7;
        }
        mCameraCallback = receiver;
        // A texture left by a start that failed before opening the camera is released first.
        if (mCameraTexture != null) {
            mCameraTexture.release();
        }
        mCameraTexture = new SurfaceTexture(123);

        if (mCameraTexture == null) {
            return 99;
        }


        try {
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            Log.d(TAG, "Error on open camera: " + e.getMessage());
            return 7;
        }

        if (null == mCamera) {
            return 1;
        }

        // On a failed size check the opened camera stays in mCamera, so stopCamera is needed
        // before retrying.
        ret = setCameraParams(width, height);
        if (ret != 0) {
            Log.w(TAG, String.format("Camera configuration setting fail, ret = %d", ret));
            return ret;
        }

        try {
            mCamera.setPreviewTexture(mCameraTexture);
        } catch (IOException e) {
            Log.d(TAG, "Error on setPreviewTexture: " + e.getMessage());
            return 5;
        }
        // The callback is attached before startPreview so the first frames reach onPreviewFrame.
        mCamera.setPreviewCallback(this);
        mCamera.startPreview();

        return ret;
    }

    public void stopCamera() {
        if (mCamera != null) {
            // Detaching the callback before stopPreview and release keeps frames from arriving
            // after shutdown; nulling both fields makes repeated calls do nothing.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        if (mCameraTexture != null) {
            mCameraTexture.release();
            mCameraTexture = null;
        }
    }

    public float[] getCameraIntrinsic() {
        // No intrinsics are provided; callers always get null.
        return null;
    }
}
