/*
 * Acts as the rendering surface for the VR view and forwards its lifecycle to RenderBase. On each
 * size change it picks a render format code from the Android pixel format, reports size and
 * refresh rate to native code, drops events whose aspect contradicts the requested orientation,
 * then marks the surface ready and notifies native code. When no custom context surface type is
 * set it also starts the VR thread once, with a listener thread that calls handleNativeExit when
 * the VR thread ends unless the exit began in Java. surfaceDestroyed pauses the flow and clears
 * readiness. mDisplay, mWidth and mHeight are static, so every new instance overwrites the values
 * all instances share.
 */
package com.htc.vr.sdk;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

// --------------------------------------------------------------------------------------------
// VRSurface
// --------------------------------------------------------------------------------------------
class VRSurface extends SurfaceView implements SurfaceHolder.Callback
{
    /**
     * Static and replaced by each constructor; the linked display is preferred and the default
     * display is the fallback.
     */
    protected static Display mDisplay;
    protected static float mWidth, mHeight;

    public VRSurface(Context context)
    {
        super(context);

        this.getHolder().addCallback(this);
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.requestFocus();
        // Requires RenderBase.mSingleton to be set before any VRSurface is built, or this line
        // throws.
        mDisplay = RenderBase.mSingleton.getLinkDisplay();
        if (mDisplay == null) {
            WindowManager mWindowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            mDisplay = mWindowManager.getDefaultDisplay();
        }
        // Placeholder size until the first surfaceChanged stores the real one.
        mWidth = 1;
        mHeight = 1;
    }

    public Surface getNativeSurface()
    {
        return this.getHolder().getSurface();
    }

    public void handleResume()
    {
        // Re-requesting focus on resume keeps key and touch events going to this view.
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.requestFocus();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int pixelFormat, int w, int h) {
        Log.v("WVR_renderbase", "surfaceChanged()");

        // Render format values follow SDL's pixel format enumeration; default is RGB565.
        int renderFormat = 353701890;
        switch (pixelFormat) {
            // A_8, LA_88, L_8, RGB_565 and unknown formats all keep the default code.
            case PixelFormat.A_8:
                Log.v("WVR_renderbase", "pixel format A_8");
                break;
            case PixelFormat.LA_88:
                Log.v("WVR_renderbase", "pixel format LA_88");
                break;
            case PixelFormat.L_8:
                Log.v("WVR_renderbase", "pixel format L_8");
                break;
            case PixelFormat.RGBA_4444:
                Log.v("WVR_renderbase", "pixel format RGBA_4444");
                renderFormat = 356651010;
                break;
            case PixelFormat.RGBA_5551:
                Log.v("WVR_renderbase", "pixel format RGBA_5551");
                renderFormat = 356782082;
                break;
            case PixelFormat.RGBA_8888:
                Log.v("WVR_renderbase", "pixel format RGBA_8888");
                renderFormat = 373694468;
                break;
            case PixelFormat.RGBX_8888:
                Log.v("WVR_renderbase", "pixel format RGBX_8888");
                renderFormat = 371595268;
                break;
            case PixelFormat.RGB_332:
                Log.v("WVR_renderbase", "pixel format RGB_332");
                renderFormat = 336660481;
                break;
            case PixelFormat.RGB_565:
                Log.v("WVR_renderbase", "pixel format RGB_565");
                break;
            case PixelFormat.RGB_888:
                Log.v("WVR_renderbase", "pixel format RGB_888");
                renderFormat = 370546692;
                break;
            default:
                Log.v("WVR_renderbase", "pixel format unknown " + pixelFormat);
                break;
        }
        // Size and the native resize are recorded before the orientation check, so even a skipped
        // event updates them.
        mWidth = w;
        mHeight = h;
        RenderBase.onNativeResize(w, h, renderFormat, mDisplay.getRefreshRate());
        Log.v("WVR_renderbase", "Window size: " + w + "x" + h);

        // Check if we need to skip the surface changed event.
        boolean skip = false;
        int requestedOrientation = RenderBase.mActivity.getRequestedOrientation();
        Log.i("WVR_renderbase", "requestedOrientation: " + requestedOrientation);
        Log.i("WVR_renderbase", "rotation: " + mDisplay.getRotation());
        // Example: landscape requested with 1080x1920 gives width < height, and 1920/1080 ≈ 1.78
        // is at least 1.2, so the event is skipped; 1000x1100 gives 1.1 and is kept. Other
        // orientation values never set skip.
        if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                if (mWidth < mHeight) {
                    skip = true;
                }
            } else if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                if (mWidth > mHeight) {
                    skip = true;
                }
            }
            if (skip) {
                if ((Math.max(mWidth, mHeight) / (double) Math.min(mWidth, mHeight)) < 1.2) {
                    // Don't skip on such aspect-ratio. Could be a square resolution.
                    Log.v("WVR_renderbase", "Don't skip on such aspect-ratio. Could be a square resolution.");
                    skip = false;
                }
            }
        }
        if (skip) {
            // Surface is not ready.
            Log.v("WVR_renderbase", "Skip .. Surface is not ready.");
            return;
        }

        // Paused with no VR thread, the surface is left unready and nothing is started.
        if (RenderBase.mIsInPause && RenderBase.mVRThread == null) {
            Log.i("WVR_renderbase", "mIsInPause is true, invalid state, ignore surfaceChanged flow.");
            return;
        }

        // The ready flag is set before the native callbacks so they see the surface as usable.
        RenderBase.mIsSurfaceReady = true;
        RenderBase.onNativeSurfaceChanged();
        // Call native surfaceChanged.
        RenderBase.nativeSurfaceChanged();

        // With any other custom context surface type no thread is started here.
        if (RenderBase.mSingleton.getCustomContextSurfaceType() == RenderBase.NO_CUSTOM_CONTEXTSURFACE_TYPE) {
            // The null check keeps repeated surfaceChanged events from starting a second VR
            // thread; mVRThread holds the listener, not vrThread itself.
            if (RenderBase.mVRThread == null) {
                // Create the VR thread and a listener that handles its exit.
                Log.v("WVR_renderbase", "mCustomContextSurfaceType is 0, create thread in WVR java layer!");
                final Thread vrThread = new Thread(new VRMain(), "VRThread");
                vrThread.start();

                RenderBase.mVRThread = new Thread(new Runnable() {
                    public void run() {
                        try {
                            // Blocks until VRMain returns; every exit path calls handleNativeExit
                            // unless mExitCalledFromJava is set, and a non-Exception throwable is
                            // rethrown after that.
                            vrThread.join();
                        } catch (Exception ie) {
                            if (!RenderBase.mExitCalledFromJava) {
                                RenderBase.handleNativeExit();
                            }
                            return;
                        } catch (Throwable t) {
                            if (!RenderBase.mExitCalledFromJava) {
                                RenderBase.handleNativeExit();
                            }
                            throw t;
                        }
                        if (RenderBase.mExitCalledFromJava) {
                            return;
                        } else {
                            RenderBase.handleNativeExit();
                        }
                    }
                }, "VRThreadListener");

                RenderBase.mVRThread.start();
            }
        }

        // mIsSurfaceReady was just set true, so the two branches together resume whenever
        // mHasFocus is true.
        if (RenderBase.mHasFocus && !RenderBase.mIsPaused) {
            RenderBase.handleResume();
        } else if (RenderBase.mIsPaused && RenderBase.mIsSurfaceReady && RenderBase.mHasFocus) {
            RenderBase.handleResume();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.v("WVR_renderbase", "surfaceCreated()");
        holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.v("WVR_renderbase", "surfaceDestroyed()");

        // Call handlePause to pause the VR flow.
        RenderBase.handlePause();
        // Cleared after handlePause and before the native destroy notifications.
        RenderBase.mIsSurfaceReady = false;
        RenderBase.onNativeSurfaceDestroyed();
        RenderBase.nativeSurfaceDestroyed();
    }
}
