/*
 * Forwards this activity's lifecycle, key, touch and focus events to a decorator, a VR platform
 * and an audio manager, all built in the constructor. The platform is an SvrVRPlatform or a
 * WvrVRPlatform, picked once by a native check. Touch input drives a viewport worker through a
 * handler. Holding both volume keys for three seconds takes a screenshot of the target display. VR
 * mode is switched on once the decorator reports that the server is ready, and again on each later
 * resume.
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
import android.view.SurfaceView;
import android.view.View;

import com.htc.vr.sdk.svrvrplatform.SvrVRPlatform;
import com.htc.vr.sdk.wvrvrplatform.WvrVRPlatform;

// Base class for VR activities; forwards lifecycle and input events to the active VR platform.
public class VRActivity extends Activity {

    private static final String TAG = "VRCORE_VRActivity";

    static {
        // Both libraries load when the class initializes, before any instance exists, so the
        // native methods resolve by the time the constructor calls nativeIsSupportSvr.
        System.loadLibrary("vr_jni");
        System.loadLibrary("wvr_api");
    }

    static native void setViewportOffset(float ox, float oy, boolean enableOffsets);

    private VRActivityDecorator mDecorator;

    private VRPlatform mVRPlatform;
    private VRAudioManager mVRAudioManager;
    /**
     * Set once in the constructor; every cast of mVRPlatform to SvrVRPlatform or WvrVRPlatform
     * depends on it matching the platform that was built.
     */
    private boolean mbSVRPlatform = false;

    /**
     * Null until onStart builds it, and rebuilt on each onStart against the display chosen at that
     * time.
     */
    private VRViewportWorker mViewWorker;
    /**
     * These two flags track which volume keys are held, so the screenshot chord fires only while
     * both are down.
     */
    private boolean mVolumeUp = false;
    private boolean mVolumeDown = false;
    /**
     * Stays true after the first server-ready callback, so onResume can enable VR mode again after
     * a pause.
     */
    private boolean mVrEnvironmentVerifyCompleted = false;

    private Handler mViewportHandler = new Handler();

    /**
     * Bridges decorator callbacks back into this activity: finishing goes through the platform's
     * close path, and server-ready starts the VR environment setup.
     */
    private final VRActivityDecorator.Listener mDecoratorListener =
            new VRActivityDecorator.Listener() {

                @Override
                public void onFinishActivity() {
                    Log.d(TAG, "onFinishActivity");
                    VRActivity.this.closeVrActivity();
                }

                @Override
                public void onServerReady(boolean hasExternalDisplay) {
                    Log.d(TAG, "onServerReady, hasExternalDisplay = " + hasExternalDisplay);
                    onVrEnvironmentVerifyCompleted(hasExternalDisplay);
                }

            };

    /**
     * Runs before onCreate, so the platform, decorator and audio manager all exist before any
     * lifecycle callback forwards to them.
     */
    public VRActivity() {
        super();
        Log.i(TAG, "VRActivity: start");
        mbSVRPlatform = nativeIsSupportSvr();
        Log.i(TAG, "IsSupportSVR:" + mbSVRPlatform);
        mDecorator = new VRActivityComplexDecorator(this);
        mDecorator.setListener(mDecoratorListener);
        if (mbSVRPlatform) {
            mVRPlatform = new SvrVRPlatform(this, mDecorator);
        } else {
            mVRPlatform = new WvrVRPlatform(this, mDecorator);
        }
        mVRAudioManager = new VRAudioManager(this);
        Log.i(TAG, "VRActivity: end");
    }

    private native boolean nativeIsSupportSvr();

    public boolean IsSVRPlatform() {
        return mbSVRPlatform;
    }

    public void closeVrActivity() {
        mVRPlatform.closeVrActivity();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        mVRPlatform.dispatchKeyEvent(event);
        mVRAudioManager.dispatchKeyEvent(event);
        int keyCode = event.getKeyCode();
        int action = event.getAction();
        if (action == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                mVolumeUp = true;
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                mVolumeDown = true;
            }
            // Each ACTION_DOWN seen while both keys are held posts the runnable again, for example
            // on key repeat. The runnable clears every pending copy when it first runs, so only
            // one screenshot is taken.
            if (mVolumeUp && mVolumeDown) {
                mHandler.postDelayed(mRunnable, 3000);
            }
        } else if (action == KeyEvent.ACTION_UP) {
            // Releasing either key cancels a pending screenshot, so both keys must be held for the
            // full 3000 ms.
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                mVolumeUp = false;
                mHandler.removeCallbacks(mRunnable);
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                mVolumeDown = false;
                mHandler.removeCallbacks(mRunnable);
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Records touch positions in the viewport worker and schedules it on mViewportHandler. Any
     * pointer going up or a cancel stops the worker and drops every tracked point.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int idx = event.getActionIndex();
        int idxID = event.getPointerId(idx);
        float oldX = 0f;
        float oldY = 0f;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // The worker is expected to track one point fewer than the current pointer count.
                // For example, two pointers down with three tracked points means the tracking is
                // stale, so it is reset first.
                if (event.getPointerCount() != (mViewWorker.getTouchPointSize() + 1)) {
                    mViewWorker.clearTouchPoint();
                }
                oldX = event.getX(idx);
                oldY = event.getY(idx);
                // Slot 0 holds where the pointer went down; slot 1 is left empty for the worker's
                // move position.
                PointF[] touchPoints = new PointF[2];
                touchPoints[0] = new PointF(oldX, oldY);
                touchPoints[1] = new PointF();
                mViewWorker.addTouchPoint(idxID, touchPoints);
                mViewportHandler.post(mViewWorker);
                break;
            case MotionEvent.ACTION_MOVE:
                int count = event.getPointerCount();
                for (int i = 0; i < count; i++) {
                    int moveIdxID = event.getPointerId(i);
                    if (mViewWorker.getTouchPoint(moveIdxID) != null) {
                        float newX = event.getX(i);
                        float newY = event.getY(i);
                        mViewWorker.setMovePoint(moveIdxID, newX, newY);
                    }
                }
                // Each move posts the worker again after 300 ms. Nothing is removed here, so a
                // burst of moves queues several runs.
                mViewportHandler.postDelayed(mViewWorker, 300);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                // Removing pending runs first keeps a queued worker from running against the
                // points cleared on the next line.
                mViewportHandler.removeCallbacks(mViewWorker);
                mViewWorker.clearTouchPoint();
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    public void finishOnUiThread() {
        Log.i(TAG, "finishOnUiThread");
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VRActivity.this.finish();
            }
        });
    }

    public AssetFileDescriptor getControllerModelFileDescriptor(int index) {
        return mDecorator.getControllerModelFileDescriptor(index);
    }

    public Context getContext() {
        return this;
    }

    /**
     * Only the SVR render base receives the surface; on the other platform this does nothing.
     */
    public void hookUnitySurface(SurfaceView svrView) {
        if (mbSVRPlatform) {
            ((SvrVRPlatform)mVRPlatform).getRenderBase().hookUnitySurface(svrView);
        }
    }

    /**
     * Runs the stop and destroy steps of the decorator and platform in one call, without the audio
     * manager and without calling super.
     */
    protected void informStop() {
        Log.v(TAG, "informStop() start (" + this.getApplicationContext().getPackageName()
                + ")");
        mDecorator.onStop();
        mVRPlatform.onStop();

        mDecorator.onDestroy();
        mVRPlatform.onDestroy();

        Log.v(TAG, "informStop() end");
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "onCreate() start (" + this.getApplicationContext().getPackageName()
                + ") reversion is 2.1.0");

        super.onCreate(savedInstanceState);

        mDecorator.onCreate(savedInstanceState);
        mVRPlatform.onCreate(savedInstanceState);
        mVRAudioManager.onCreate(savedInstanceState);

        Log.i(TAG, "onCreate: end");
    }

    @Override
    protected void onDestroy() {
        Log.v(TAG, "onDestroy() (" + this.getApplicationContext().getPackageName()
                + ") reversion is 2.1.0");

        // Components are torn down before super.onDestroy. On SVR the whole process is then killed
        // by its own pid.
        mDecorator.onDestroy();
        mVRPlatform.onDestroy();
        mVRAudioManager.onDestroy();
        super.onDestroy();
        if (mbSVRPlatform) {
            Log.v(TAG,
                    "onDestroy() kill itself (" + this.getApplicationContext().getPackageName()
                    + ")");
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        mVRPlatform.onOverlayDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The compound |= always calls mVRPlatform.onKeyDown, even when the audio manager has
        // already consumed the key. The default handler runs only if neither consumed it.
        boolean processed = mVRAudioManager.interceptVolumeKeyevent(keyCode, event);
        processed |= mVRPlatform.onKeyDown(keyCode, event);

        if (!processed) {
            Log.d(TAG, "onKeyDown: Key Event handled by default handler");
            return super.onKeyDown(keyCode, event);
        }
        return processed;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.v(TAG, "onLowMemory");
        mVRPlatform.onLowMemory();
    }

    @Override
    protected void onPause() {
        Log.v(TAG, "onPause() start (" + this.getApplicationContext().getPackageName()
                + ") reversion is 2.1.0");

        // Components pause before the superclass pause, the reverse of onResume, where super runs
        // first.
        mDecorator.onPause();
        mVRPlatform.onPause();
        mVRAudioManager.onPause();

        // Call superclass to perform default action.
        super.onPause();
        Log.v(TAG, "onPause() end");
    }

    @Override
    protected void onResume() {
        Log.v(TAG, "onResume() start (" + this.getApplicationContext().getPackageName()
                + ") reversion is 2.1.0");

        super.onResume();

        mDecorator.onResume();
        mVRPlatform.onResume();
        mVRAudioManager.onResume();

        // Before the server-ready callback, VR mode is left to onVrEnvironmentVerifyCompleted.
        // After it, each resume asks again, since the VR mode state may have changed while paused.
        if(mVrEnvironmentVerifyCompleted) {
            enableAndroidVrMode();
        }

        Log.v(TAG, "onResume() end");
    }

    @Override
    protected void onStart() {
        Log.v(TAG, "onStart() start (" + this.getApplicationContext().getPackageName()
                + ") reversion is 2.1.0");

        super.onStart();

        mDecorator.onStart();
        mVRPlatform.onStart();
        mVRAudioManager.onStart();

        // Uses the same display choice as the screenshot runnable: a matching presentation
        // display, otherwise the default one.
        Display display = getTargetDisplay();
        mViewWorker = new VRViewportWorker(display, mbSVRPlatform);

        Log.v(TAG, "onStart() end");
    }

    @Override
    protected void onStop() {
        Log.v(TAG, "onStop() start (" + this.getApplicationContext().getPackageName()
                + ") reversion is 2.1.0");

        mDecorator.onStop();
        mVRPlatform.onStop();
        mVRAudioManager.onStop();

        super.onStop();
        Log.v(TAG, "onStop() end");
    }

    /**
     * Marks verification done before enabling VR mode, so later resumes also enable it, then
     * passes the external-display result to the platform.
     */
    public void onVrEnvironmentVerifyCompleted(boolean hasExternalDisplay) {
        Log.d(TAG, "onVrEnvironmentVerifyCompleted");
        mVrEnvironmentVerifyCompleted = true;
        enableAndroidVrMode();
        mVRPlatform.onVrEnvironmentVerifyCompleted(hasExternalDisplay);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        mVRPlatform.onWindowFocusChanged(hasFocus);
    }

    public void registerMirrorScreenSettingCallback(VRMiracastConnector.Callback cb) {
        mVRPlatform.registerMirrorScreenSettingCallback(cb);
    }

    public void setCustomContextSurfaceType(int type) {
        if (!mbSVRPlatform) {
            ((WvrVRPlatform)mVRPlatform).getRenderBase().setCustomContextSurfaceType(type);
        } else {
            ((SvrVRPlatform)mVRPlatform).getRenderBase().setCustomContextSurfaceType(type);
        }
    }

    public void setPresentView(View view) {
        mVRPlatform.setPresentView(view);
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        Log.d(TAG, "setRequestedOrientation(" + requestedOrientation + ")");
        // On SVR, orientation requests are logged and dropped, so the activity keeps its current
        // orientation.
        if (mbSVRPlatform) {
            return;
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    public void setUsingRenderBaseActivity(boolean bUsing) {
        if (mbSVRPlatform) {
            ((SvrVRPlatform)mVRPlatform).setUsingRenderBaseActivity(bUsing);
        } else {
            ((WvrVRPlatform)mVRPlatform).setUsingRenderBaseActivity(bUsing);
        }
    }

    /**
     * Separate from mViewportHandler, so removing the screenshot runnable never touches queued
     * viewport work.
     */
    private Handler mHandler = new Handler();

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Drops any duplicate posts queued while both keys were held.
            mHandler.removeCallbacks(mRunnable);
            Display display = getTargetDisplay();
            if (display == null) {
                Log.e(TAG, "Unable to take screenshot. display is null");
                return;
            }
            // Captures at the full width and height of the target display, read when the runnable
            // fires.
            RenderBase.nativeTakeScreenshot(display.getWidth(), display.getHeight(), 0, true);
            Log.v(TAG, "take screenshot");
        }
    };

    private void enableAndroidVrMode() {
        // Requires Android N or later and a platform. It skips the call when VR mode is already
        // on, so repeated resumes do not toggle it again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && mVRPlatform != null
                && !mVRPlatform.getVrModeService().isVrModeEnabled()) {
            mVRPlatform.getVrModeService().setVrModeEnable(true);
        } else {
            Log.w(TAG, "Ignore enableAndroidVrMode call.");
        }
    }

    private Display getTargetDisplay() {
        DisplayManager dm = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
        Display[] displays = dm.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
        // Picks the first presentation display whose name contains "Overlay" or "HDMI"; other
        // presentation displays are ignored.
        if (displays.length > 0) {
            for (Display display : displays) {
                if (display.getName().contains("Overlay")
                        || display.getName().contains("HDMI")) {
                    return display;
                }
            }
        }
        // Reached when no presentation display matches, including when there are none.
        return getWindowManager().getDefaultDisplay();
    }
}
