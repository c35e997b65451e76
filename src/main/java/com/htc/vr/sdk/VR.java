/*
 * Wraps an Activity with VR plumbing. The constructor asks native code whether the SVR platform is
 * supported, picks the matching VRPlatform, builds a decorator whose listener relays finish and
 * server-ready events, and creates an audio manager. Lifecycle callbacks are forwarded to the
 * decorator, then the platform, then the audio manager. Touch events feed a viewport worker that
 * onStart creates, so onStart must run before any touch arrives. Holding both volume keys for
 * three seconds takes a screenshot, and Android VR mode is enabled once environment verification
 * completes, and again on each later resume.
 */
package com.htc.vr.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.PointF;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.htc.vr.sdk.svrvrplatform.SvrVRPlatform;

public class VR {
    final private static String TAG = "VRCORE_VRActivity";

    /**
     * The owning activity supplies system services, the window manager and the package name in
     * logs, and getContext returns it.
     */
    protected Activity sOwner = null;

    private boolean mbSVRPlatform = false;
    private boolean mVolumeUp = false;
    private boolean mVolumeDown = false;
    /**
     * Set only by onVrEnvironmentVerifyCompleted and never cleared, so onResume requests VR mode
     * only after the server has reported ready.
     */
    private boolean mVrEnvironmentVerifyCompleted = false;
    private VRPlatform mVRPlatform;
    private VRAudioManager mVRAudioManager;
    private VRViewportWorker mViewWorker;
    private VRActivityDecorator mDecorator;
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so worker posts run
     * on that thread.
     */
    private Handler mViewportHandler = new Handler();

    /**
     * Decorator callbacks are routed back into this object: a finish request closes through the
     * platform, and server ready marks verification complete.
     */
    private final VRActivityDecorator.Listener mDecoratorListener = new VRActivityDecorator.Listener() {
        @Override
        public void onFinishActivity() {
            Log.d(TAG, "onFinishActivity");
            closeVrActivity();
        }

        @Override
        public void onServerReady(boolean hasExternalDisplay) {
            Log.d(TAG, "onServerReady, hasExternalDisplay = " + hasExternalDisplay);
            onVrEnvironmentVerifyCompleted(hasExternalDisplay);
        }
    };

    static {
        // Both native libraries load when the class initializes, before nativeIsSupportSvr or
        // setViewportOffset can be called.
        System.loadLibrary("vr_jni");
        System.loadLibrary("wvr_api");
    }

    public VR(Activity activity) {
        Log.i(TAG, "VRActivity: start");

        sOwner = activity;
        // Fixed for the object's lifetime; the casts in setCustomContextSurfaceType and
        // setUsingRenderBaseActivity rely on it matching the platform chosen below.
        mbSVRPlatform = nativeIsSupportSvr();
        Log.i(TAG, "IsSupportSVR:" + mbSVRPlatform);

        mDecorator = new VRActivityComplexDecorator(sOwner);
        mDecorator.setListener(mDecoratorListener);

        if (mbSVRPlatform)
            mVRPlatform = new com.htc.vr.sdk.svrvrplatform.SvrVRPlatform(sOwner, mDecorator);
        else
            mVRPlatform = new com.htc.vr.sdk.wvrvrplatform.WvrVRPlatform(sOwner, mDecorator);

        mVRAudioManager = new VRAudioManager(sOwner);
        Log.i(TAG, "VRActivity: end");

    }

    private native boolean nativeIsSupportSvr();

    private Handler mHandler = new Handler();

    /**
     * Acts only on Android N or later and only when VR mode is still off; an already enabled
     * service also takes the warning branch, so repeated calls are harmless.
     */
    private void enableAndroidVrMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && mVRPlatform != null
                && !mVRPlatform.getVrModeService().isVrModeEnabled()) {
            mVRPlatform.getVrModeService().setVrModeEnable(true);
        } else {
            Log.w(TAG, "Ignore enableAndroidVrMode call.");
        }
    }

    /**
     * Removing its own callbacks first drops extra copies queued by repeated volume-down events,
     * so one hold yields one screenshot.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            mHandler.removeCallbacks(mRunnable);
            Display display = getTargetDisplay();
            if (display == null) {
                Log.e(TAG, "Unable to take screenshot. display is null");
                return;
            }
            RenderBase.nativeTakeScreenshot(display.getWidth(),
                    display.getHeight(), 0, true);
            Log.v(TAG, "take screenshot");
        }
    };

    /**
     * The first presentation display whose name contains "Overlay" or "HDMI" wins in array order,
     * so [HDMI, Overlay] yields HDMI because the loop stops at the first match.
     */
    private Display getTargetDisplay() {
        Display display = null;

        DisplayManager displayManager = (DisplayManager) sOwner
                .getSystemService(Context.DISPLAY_SERVICE);
        Display[] presentDisplays = displayManager
                .getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);

        if (presentDisplays.length > 0) {
            for (Display d : presentDisplays) {
                if (d.getName().contains("Overlay")) {
                    display = d;
                    break;
                } else if (d.getName().contains("HDMI")) {
                    display = d;
                    break;
                }
            }
        }

        // Fall back to the default display when no overlay/HDMI presentation display exists
        if (display == null) {
            display = sOwner.getWindowManager().getDefaultDisplay();
        }

        return display;
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        int pointerIndex= event.getActionIndex();
        int pointerid = event.getPointerId(pointerIndex);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {
                // The tracked set is expected to hold one fewer point than the event's pointer
                // count; otherwise it is stale and cleared. For example, a first ACTION_DOWN with
                // count 1 keeps an empty set, but count 1 with two leftover points clears them.
                if (event.getPointerCount() != mViewWorker.getTouchPointSize() + 1) {
                    mViewWorker.clearTouchPoint();
                }
                // Slot 0 holds the down position and slot 1 starts at (0,0).
                PointF[] point = new PointF[2];
                point[0] = new PointF(event.getX(pointerIndex), event.getY(pointerIndex));
                point[1] = new PointF();
                mViewWorker.addTouchPoint(pointerid, point);
                // Each down runs the worker at once on the viewport handler.
                mViewportHandler.post(mViewWorker);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int pointerCount = event.getPointerCount();
                for (int i = 0; i < pointerCount; i++) {
                    pointerid = event.getPointerId(i);
                    // Only pointers registered by a down event are updated, so pointers tracked
                    // before a clear are ignored.
                    if (mViewWorker.getTouchPoint(pointerid) != null) {
                        float newX = event.getX(i);
                        float newY = event.getY(i);
                        mViewWorker.setMovePoint(pointerid,newX,newY);
                    }
                }
                // Each move queues another delayed run without removing earlier ones, so several
                // can be pending until an up or cancel removes them.
                mViewportHandler.postDelayed(mViewWorker,300);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Lifting any single pointer cancels all pending worker runs and forgets every
                // tracked point, not just that pointer's.
                mViewportHandler.removeCallbacks(mViewWorker);
                mViewWorker.clearTouchPoint();
                break;
            }
        }
        // Always returns false, so touches are never reported as consumed and normal view dispatch
        // continues.
        return false;
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = false;
        // Platform and audio manager see every key event, handled or not.
        mVRPlatform.dispatchKeyEvent(event);
        mVRAudioManager.dispatchKeyEvent(event);
        final int keyCode = event.getKeyCode();
        if (KeyEvent.ACTION_DOWN == event.getAction()) {
            // Volume interception happens only on the non-SVR platform.
            if (!mbSVRPlatform) {
                mVRAudioManager.interceptVolumeKeyevent(keyCode, event);
            }
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                mVolumeUp = true;
                handled = true;
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                mVolumeDown = true;
                handled = true;
            }
            //take screenshot
            if (mVolumeUp && mVolumeDown) {
                // Each down with both flags set queues another screenshot run, e.g. key repeat
                // while held.
                mHandler.postDelayed(mRunnable, 3000);
            }
        } else if (KeyEvent.ACTION_UP == event.getAction()) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                mVolumeUp = false;
                // Releasing either key cancels all queued screenshot runs, so both must stay down
                // the full three seconds.
                mHandler.removeCallbacks(mRunnable);
                handled = true;
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                mVolumeDown = false;
                mHandler.removeCallbacks(mRunnable);
                handled = true;
            }
        }

        // True only for volume-up or volume-down presses and releases; other keys return false.
        return handled;
    }

    public void closeVrActivity() {
		mVRPlatform.closeVrActivity();
	}

    public AssetFileDescriptor getControllerModelFileDescriptor(int controllerIndex) {
        return mDecorator.getControllerModelFileDescriptor(controllerIndex);
    }

    /**
     * Runs stop and then destroy for decorator and platform only; the audio manager is left
     * untouched.
     */
    protected void informStop() {
        Log.v(TAG, "informStop() start (" + sOwner.getApplicationContext().getPackageName() + ")");

        mDecorator.onStop();
        mVRPlatform.onStop();

        mDecorator.onDestroy();
        mVRPlatform.onDestroy();

        Log.v(TAG, "informStop() end");
    }

    public void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "onCreate() start (" + sOwner.getApplicationContext().getPackageName() + ") reversion is 2.1.0");

        mDecorator.onCreate(savedInstanceState);
        mVRPlatform.onCreate(savedInstanceState);
        mVRAudioManager.onCreate(savedInstanceState);


        Log.i(TAG, "onCreate: end");
    }

    public void onDestroy() {
        Log.v(TAG, "onDestroy() (" + sOwner.getApplicationContext().getPackageName() + ") reversion is 2.1.0");

        mDecorator.onDestroy();
        mVRPlatform.onDestroy();
        mVRAudioManager.onDestroy();
    }

    public void onLowMemory() {
        Log.v(TAG, "onLowMemory");
        mVRPlatform.onLowMemory();
    }

    public void onPause() {
        Log.v(TAG, "onPause() start (" + sOwner.getApplicationContext().getPackageName() + ") reversion is 2.1.0");

        mDecorator.onPause();
        mVRPlatform.onPause();
        mVRAudioManager.onPause();

        Log.v(TAG, "onPause() end");
    }

    public void onResume() {
        Log.v(TAG, "onResume() start (" + sOwner.getApplicationContext().getPackageName() + ") reversion is 2.1.0");

        mDecorator.onResume();
        mVRPlatform.onResume();
        mVRAudioManager.onResume();

        // Before verification completes, enabling is left to onVrEnvironmentVerifyCompleted.
        if (mVrEnvironmentVerifyCompleted) {
            enableAndroidVrMode();
        }

        Log.v(TAG, "onResume() end");
    }

    public void onStart() {
        Log.v(TAG, "onStart() start (" + sOwner.getApplicationContext().getPackageName() + ") reversion is 2.1.0");

        mDecorator.onStart();
        mVRPlatform.onStart();
        mVRAudioManager.onStart();

        Display display = getTargetDisplay();
        // A new worker replaces any earlier one on every start, using the display chosen at this
        // moment.
        mViewWorker = new VRViewportWorker(display, mbSVRPlatform);
        Log.v(TAG, "onStart() end");
    }

    public void onStop() {
        Log.v(TAG, "onStop() start (" + sOwner.getApplicationContext().getPackageName() + ") reversion is 2.1.0");

        mDecorator.onStop();
        mVRPlatform.onStop();
        mVRAudioManager.onStop();

        Log.v(TAG, "onStop() end");
    }

    public void onVrEnvironmentVerifyCompleted(boolean hasExternalDisplay) {
        Log.d(TAG, "onVrEnvironmentVerifyCompleted");
        // Setting the flag first lets later onResume calls re-enable VR mode.
        mVrEnvironmentVerifyCompleted = true;
        enableAndroidVrMode();
        mVRPlatform.onVrEnvironmentVerifyCompleted(hasExternalDisplay);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        mVRPlatform.onWindowFocusChanged(hasFocus);
    }

    public void setCustomContextSurfaceType(int customContextSurfaceType) {
        // The cast target follows mbSVRPlatform, which selected the concrete platform in the
        // constructor.
        if (!mbSVRPlatform)
            ((com.htc.vr.sdk.wvrvrplatform.WvrVRPlatform) mVRPlatform).getRenderBase()
                    .setCustomContextSurfaceType(customContextSurfaceType);
        else
            ((SvrVRPlatform) mVRPlatform).getRenderBase()
                    .setCustomContextSurfaceType(customContextSurfaceType);
    }

    static native void setViewportOffset(float offsetX, float offsetY, boolean enableOffsets);

    public void setPresentView(View view) {
        mVRPlatform.setPresentView(view);
    }

    public void setRequestedOrientation(int requestedOrientation) {
        // Only logs the request; orientation is not changed.
        Log.d(TAG, "setRequestedOrientation(" + requestedOrientation + ")");
    }

    public void setUsingRenderBaseActivity(boolean isUsingRenderBaseActivity) {
        if (mbSVRPlatform)
            ((com.htc.vr.sdk.svrvrplatform.SvrVRPlatform) mVRPlatform)
                    .setUsingRenderBaseActivity(isUsingRenderBaseActivity);
        else
            ((com.htc.vr.sdk.wvrvrplatform.WvrVRPlatform) mVRPlatform)
                    .setUsingRenderBaseActivity(isUsingRenderBaseActivity);
    }

    public Context getContext(){
        return sOwner;
    }

    public boolean IsSVRPlatform() {
        return mbSVRPlatform;
    }
}
