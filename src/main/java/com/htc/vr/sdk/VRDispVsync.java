/*
 * Tracks display vsync through Choreographer frame callbacks and passes each frame time to native
 * code. init reads the default display's app vsync offset and refresh rate, then passes the rate
 * to initNative. startinvalOnVsync registers the callback, which re-registers itself on every
 * frame until stopinvalOnVsync removes it. Each frame also updates the measured interval between
 * consecutive frames and a wrapping invocation counter.
 */
package com.htc.vr.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.Choreographer;
import android.view.Display;
import android.view.WindowManager;

@SuppressLint("NewApi")
public class VRDispVsync implements android.view.Choreographer.FrameCallback{
    private static final String TAG = "VRDispVsync";
    private Context mCtx = null;
    private long mInvocationCount = 0;
    private float mRefreshRate = 0;
    private long mLastFrameTimeNanos = 0;
    /**
     * Default interval until two frames have been seen; 1.67e7 ns is about one frame at 60 Hz.
     */
    private float mVsyncCycleTimeNanos = 1.67e7F; //16.7ms
    private long appVsyncOffset = 0;
    /**
     * Counter limit: after 10,000,000 frames the count restarts at 1, so the value passed on never
     * drops to 0.
     */
    public static long MAX_FRAME_COUNT = 1000 * 10000L;

    public VRDispVsync(Context ctx) {
        mCtx = ctx;
        Log.d(TAG, "VRDispVsync()");
    }

    /**
     * Caches the first nonzero rate. When the context, window manager or display is missing it
     * returns 0 without caching, so a later call tries again.
     */
    private float GetDispRefreshRate() {
        if (mRefreshRate != 0) {
            return mRefreshRate;
        }

        if (mCtx == null) {
            Log.w(TAG, "GetDispRefreshRate() mCtx is null. ");
            return mRefreshRate;
        }

        WindowManager wm = (WindowManager) mCtx.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            Log.w(TAG, "GetDispRefreshRate() WindowManager is null. ");
            return mRefreshRate;
        }

        Display disp = wm.getDefaultDisplay();
        if (disp == null) {
            Log.w(TAG, "GetDispRefreshRate() disp is null. ");
            return mRefreshRate;
        }

        mRefreshRate = disp.getRefreshRate();
        Log.d(TAG, "GetDispRefreshRate() rate: " + mRefreshRate);

        return mRefreshRate;
    }

    private long getAppVsyncOffset() {
        WindowManager wm = (WindowManager) mCtx.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            Log.w(TAG, "getAppVsyncOffset() WindowManager is null. ");
            return 0;
        }

        Display disp = wm.getDefaultDisplay();
        if (disp == null) {
            Log.w(TAG, "getAppVsyncOffset() disp is null. ");
            return 0;
        }

        return disp.getAppVsyncOffsetNanos();
    }

    public void init() {
        appVsyncOffset = getAppVsyncOffset();
        GetDispRefreshRate();
        initNative(mRefreshRate);
    }

    public void clean() {
        shutdownNative();
    }

    /**
     * Choreographer.getInstance() belongs to the calling looper thread, so start and stop must run
     * on the same thread for removal to take effect.
     */
    public void startinvalOnVsync() {
        Choreographer.getInstance().postFrameCallback(this);
        Log.d(TAG, "startinvalOnVsync()");
    }

    public void stopinvalOnVsync() {
        Log.d(TAG, "stopinvalOnVsync() ");
        Choreographer.getInstance().removeFrameCallback(this);
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        // Skips the first frame so the interval is not measured from a zero start time; for
        // example, frames at 1,000,000,000 and 1,016,666,667 ns give 16,666,667.
        if (mLastFrameTimeNanos != 0) {
            mVsyncCycleTimeNanos = frameTimeNanos - mLastFrameTimeNanos;
        }
        mLastFrameTimeNanos = frameTimeNanos;
        
        mInvocationCount += 1;
        if (mInvocationCount > MAX_FRAME_COUNT) {
            mInvocationCount = 1;
        }
        // A posted frame callback fires only once, so reposting here keeps the per-frame loop
        // running.
        Choreographer.getInstance().postFrameCallback(this);
        // Subtracting the offset removes the app vsync phase offset from the Choreographer frame
        // time before it reaches native code.
        setVsyncTimer(frameTimeNanos - appVsyncOffset, mInvocationCount);
    }

    public double getVsyncCycleTime() {
        // Converts nanoseconds to milliseconds; for example, 16,666,667 gives about 16.67.
        return mVsyncCycleTimeNanos / 1000000.0;
    }

    public native void initNative(float refreshRate);
    public native void shutdownNative();
    public native boolean setVsyncTimer(double frameTimeNanos, long lInvocationCount);
}
