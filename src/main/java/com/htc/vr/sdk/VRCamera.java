package com.htc.vr.sdk;

import android.content.Context;

/**
 * Common base of the camera wrappers VRCameraService uses. Return codes of startCamera: 0 success,
 * 1 no camera, 2 size or parameter failure, 5 texture failure, 7 busy or open failed, 99 texture
 * failure.
 */
public abstract class VRCamera {

    public interface VRCameraCallback {
        void onFrameAvailable(byte[] data, int frame_width, int frame_height, int format);
    }

    protected Context mContext;
    /**
     * The supported size whose height is closest to 720, found by the size query.
     */
    protected int suitableWidth = 0;
    protected int suitableHeight = 0;
    /**
     * Size and format of the running preview, reported with every frame.
     */
    protected int mWidth = 0;
    protected int mHeight = 0;
    protected int mImageFormat = 0;
    protected VRCameraCallback mCameraCallback = null;

    public VRCamera(Context context) {
        mContext = context;
    }

    protected int abs(int a, int b) {
        return a > b ? a - b : b - a;
    }

    public abstract int getFrameWidth();

    public abstract int getFrameHeight();

    public abstract int startCamera(int width, int height, VRCameraCallback receiver);

    public abstract void stopCamera();

    public abstract float[] getCameraIntrinsic();
}
