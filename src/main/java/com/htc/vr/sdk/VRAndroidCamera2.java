/*
 * Wraps the Camera2 API behind VRCamera's interface. A size query picks a camera and a target size
 * and caches them. startCamera checks the requested size against the cached list, then starts a
 * handler thread, an ImageReader and an asynchronous camera open. The device, session and
 * repeating preview request are set up in callbacks on that thread, and each frame's planes are
 * copied into one byte array for the receiver. stopCamera releases everything in reverse order.
 */
package com.htc.vr.sdk;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Size;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Camera2 version of VRAndroidCamera: the same size choice (height closest to 720) and return
 * codes. Frames are YUV_420_888 images from an ImageReader, handed on as their planes one after
 * the other.
 */
public class VRAndroidCamera2 extends VRCamera {
    static final int DEFAULT_HEIGHT = 720;
    static final int INVALID_FRAMESIZE = -1;
    static final int FRAME_DIFF_MAXIMUM = 99999;
    private static final String TAG = "VRAndroidCamera2";

    /**
     * Set together only after a full successful query; a non-null mSizes marks the query as done.
     */
    private String mCameraId = null;
    private Size[] mSizes = null;
    private HandlerThread mThread;
    private Handler mHandler;
    private ImageReader mImageReader;
    private CameraDevice mCameraDevice;
    private CameraCaptureSession mSession;
    /**
     * Set once the open request is accepted and cleared by stopCamera; a second start before that
     * is refused with 7.
     */
    private boolean mStarted = false;

    public VRAndroidCamera2(Context context) {
        super(context);
    }

    /**
     * Picks the back camera (else the first one) and the output size whose height is closest to
     * 720. The result is cached after one successful query.
     */
    private int getSuitableSize() {
        // Cached path: later calls return 0 without asking the camera service, and the suitable
        // size from the first query stands.
        if (mSizes != null) {
            return 0;
        }
        CameraManager manager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
        try {
            String[] ids = manager.getCameraIdList();
            if (ids.length == 0) {
                return 1;
            }
            // Defaults to the first listed camera; the first back-facing one replaces it. A null
            // facing value is skipped.
            String id = ids[0];
            for (String candidate : ids) {
                Integer facing = manager.getCameraCharacteristics(candidate).get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                    id = candidate;
                    break;
                }
            }
            StreamConfigurationMap map = manager.getCameraCharacteristics(id)
                    .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            // A missing stream map and an empty size list both end in code 2, leaving nothing
            // cached.
            Size[] sizes = map == null ? null : map.getOutputSizes(ImageFormat.YUV_420_888);
            if (sizes == null || sizes.length == 0) {
                return 2;
            }
            // Strict less-than keeps the first of equally close sizes. Example: heights 1080, 720
            // and 480 give differences 360, 0 and 240, so 720 wins; with only 1080 and 480, 480
            // wins.
            int diff_square = FRAME_DIFF_MAXIMUM;
            for (Size size : sizes) {
                int diff = abs(size.getHeight(), DEFAULT_HEIGHT);
                if (diff < diff_square) {
                    suitableWidth = size.getWidth();
                    suitableHeight = size.getHeight();
                    diff_square = diff;
                }
            }
            // Stored only here, so any earlier return leaves mSizes null and the next call queries
            // again.
            mCameraId = id;
            mSizes = sizes;
        } catch (CameraAccessException | RuntimeException e) {
            Log.d(TAG, "Error on query camera: " + e.getMessage());
            return 7;
        }
        Log.v(TAG, String.format("Support size width = %d, height =%d matched", suitableWidth, suitableHeight));
        return 0;
    }

    /**
     * The first call runs the size query; any nonzero code from it becomes INVALID_FRAMESIZE.
     */
    public int getFrameWidth() {
        int ret = getSuitableSize();
        if (ret != 0) {
            Log.w(TAG, String.format("Preview size query failure, ret =%d", ret));
            return INVALID_FRAMESIZE;
        }
        return suitableWidth;
    }

    public int getFrameHeight() {
        int ret = getSuitableSize();
        if (ret != 0) {
            Log.w(TAG, String.format("Preview size query failure, ret =%d", ret));
            return INVALID_FRAMESIZE;
        }
        return suitableHeight;
    }

    public int startCamera(int width, int height, VRCameraCallback receiver) {
        Log.i(TAG, String.format("startCamera, width = %d, height =%d", width, height));
        if (mStarted) {
            return 7;
        }
        int ret = getSuitableSize();
        if (ret != 0) {
            return ret;
        }
        // The request must equal one of the supported YUV sizes exactly (Size compares width and
        // height); it need not be the suitable size.
        if (!Arrays.asList(mSizes).contains(new Size(width, height))) {
            Log.w(TAG, String.format("Preview size invalid, width = %d, height =%d", width, height));
            return 2;
        }
        // Stored before the reader exists, since the frame listener reads these for every frame it
        // hands on.
        mCameraCallback = receiver;
        mWidth = width;
        mHeight = height;
        mImageFormat = ImageFormat.YUV_420_888;

        mThread = new HandlerThread(TAG);
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
        // Holds two images at a time, which lets acquireLatestImage drop an older frame for the
        // newest.
        mImageReader = ImageReader.newInstance(width, height, mImageFormat, 2);
        mImageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                // Older queued frames are dropped; null means nothing new arrived, and the call is
                // skipped.
                Image image = reader.acquireLatestImage();
                if (image == null) {
                    return;
                }
                // First pass sums the plane buffers to size one array; second pass copies them in
                // getPlanes order. Row and pixel strides are copied as they are, so the length is
                // the buffers' sum.
                int total = 0;
                for (Image.Plane plane : image.getPlanes()) {
                    total += plane.getBuffer().remaining();
                }
                byte[] data = new byte[total];
                int offset = 0;
                for (Image.Plane plane : image.getPlanes()) {
                    ByteBuffer buffer = plane.getBuffer();
                    int length = buffer.remaining();
                    buffer.get(data, offset, length);
                    offset += length;
                }
                // Closed before the callback, returning the slot to the reader; the receiver gets
                // a copy and may keep it.
                image.close();
                mCameraCallback.onFrameAvailable(data, mWidth, mHeight, mImageFormat);
            }
        }, mHandler);

        CameraManager manager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
        try {
            // Only queues the open; the device arrives in mStateCallback on mHandler after this
            // method has returned.
            manager.openCamera(mCameraId, mStateCallback, mHandler);
        } catch (CameraAccessException | RuntimeException e) {
            Log.d(TAG, "Error on open camera: " + e.getMessage());
            // Undoes the thread and reader created above before reporting failure.
            stopCamera();
            return 7;
        }
        mStarted = true;
        return 0;
    }

    /**
     * Chains the asynchronous setup: onOpened builds a preview request aimed at the reader's
     * surface and a session with that one output, and onConfigured starts it repeating. Failures
     * here are only logged, since startCamera has already returned 0.
     */
    private final CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            mCameraDevice = camera;
            try {
                final CaptureRequest.Builder builder = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                // The target surface must be one of the session's outputs, which the next call
                // lists.
                builder.addTarget(mImageReader.getSurface());
                camera.createCaptureSession(Arrays.asList(mImageReader.getSurface()),
                        new CameraCaptureSession.StateCallback() {
                            @Override
                            public void onConfigured(CameraCaptureSession session) {
                                mSession = session;
                                try {
                                    session.setRepeatingRequest(builder.build(), null, mHandler);
                                } catch (CameraAccessException | RuntimeException e) {
                                    Log.d(TAG, "Error on start preview: " + e.getMessage());
                                }
                            }

                            @Override
                            public void onConfigureFailed(CameraCaptureSession session) {
                                Log.w(TAG, "Capture session configuration failed");
                            }
                        }, mHandler);
            } catch (CameraAccessException | RuntimeException e) {
                Log.d(TAG, "Error on create session: " + e.getMessage());
            }
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            // Closed and cleared here so stopCamera won't close the device a second time.
            camera.close();
            mCameraDevice = null;
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            Log.w(TAG, "Camera error " + error);
            camera.close();
            mCameraDevice = null;
        }
    };

    /**
     * Releases session, device, reader, then thread, each only if present, so it can run after a
     * partial start or twice in a row. quitSafely lets messages already due finish first.
     */
    public void stopCamera() {
        if (mSession != null) {
            mSession.close();
            mSession = null;
        }
        if (mCameraDevice != null) {
            mCameraDevice.close();
            mCameraDevice = null;
        }
        if (mImageReader != null) {
            mImageReader.close();
            mImageReader = null;
        }
        if (mThread != null) {
            mThread.quitSafely();
            mThread = null;
        }
        mStarted = false;
    }

    /**
     * [fx, fy, cx, cy, s] from LENS_INTRINSIC_CALIBRATION, or null when the camera gives none.
     */
    public float[] getCameraIntrinsic() {
        // Needs the camera id chosen by the size query; any query failure gives null.
        if (getSuitableSize() != 0) {
            return null;
        }
        CameraManager manager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
        try {
            return manager.getCameraCharacteristics(mCameraId)
                    .get(CameraCharacteristics.LENS_INTRINSIC_CALIBRATION);
        } catch (CameraAccessException | RuntimeException e) {
            return null;
        }
    }
}
