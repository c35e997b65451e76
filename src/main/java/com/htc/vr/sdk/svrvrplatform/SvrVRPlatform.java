/*
 * Drives an Android VR activity on the "SVR" platform by passing each lifecycle callback on to a
 * render base and a camera service, and by managing screen recording through a lazily created
 * record agent. A volume-down long press posts a delayed runnable on the shared handler that
 * prepares the agent and starts it. Pausing detaches the recording's virtual display, and resuming
 * reattaches it. When environment verification completes, rendering starts at once for Unity or
 * Unreal surface types and otherwise after a 500 ms handler delay.
 */
package com.htc.vr.sdk.svrvrplatform;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.htc.vr.sdk.VRActivityDecorator;
import com.htc.vr.sdk.VRCameraService;
import com.htc.vr.sdk.VROverlayServiceManagerDecorator;
import com.htc.vr.sdk.VRPlatform;
import com.htc.vr.sdk.tools.VrRecordAgent;

public class SvrVRPlatform extends VRPlatform {
    private final String TAG = "Svr_VRPlatform";
    private Context mContext = null;
    private SVRRenderBase mSVRRenderBase = null;
    /**
     * Created with the no-argument constructor, so it binds to the looper of the constructing
     * thread, and both runnables run on that thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Set by the begin-record runnable once it starts a recording, so later long presses return
     * early.
     */
    private boolean mIsVrRecording = false;
    private boolean mVolumeDownPressing = false;
    private VrRecordAgent mVrRecordAgent;
    private VRCameraService mVRCameraService = null;

    public SvrVRPlatform(Context context, VRActivityDecorator vrActivityDecorator) {
        super(context, vrActivityDecorator);
        mContext = context;
        mSVRRenderBase = new SVRRenderBase(mContext);
        mConnector = new VROverlayServiceManagerDecorator(mConfigServiceConnector);
        mVRPlatformType = "SVR";
        Log.d(TAG, "Constructor");
        mVRCameraService = new VRCameraService(mContext);
    }


    @Override
    public void closeVrActivity(){
        Log.d(TAG, "closeVrActivity");
        // The cast requires the context to be an Activity, or a ClassCastException is thrown; the
        // same holds in onResume.
        Activity act = (Activity)mContext;
        act.finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.d(TAG, "dispatchKeyEvent");
        int keyCode = event.getKeyCode();
        int action = event.getAction();

        // A volume-down press held for a long press starts recording; repeated ACTION_DOWN events
        // while held leave it unchanged, and releasing it early cancels the start.
        if (action == KeyEvent.ACTION_DOWN) {
            if (KeyEvent.KEYCODE_VOLUME_DOWN == keyCode && !mVolumeDownPressing) {
                mVolumeDownPressing = true;
                mHandler.postDelayed(mBeginVrRecordRunnable, ViewConfiguration.getLongPressTimeout());
            }
        } else if (action == KeyEvent.ACTION_UP){
            if(KeyEvent.KEYCODE_VOLUME_DOWN == keyCode && mVolumeDownPressing)
            {
                mVolumeDownPressing = false;
                mHandler.removeCallbacks(mBeginVrRecordRunnable);
            }
        }
        // Every key event is reported as consumed, volume-down or not.
        return true;
    }

    public SVRRenderBase getRenderBase() {
        if(mSVRRenderBase != null) {
            return mSVRRenderBase;
        }
        Log.e(TAG, "getRenderBase is null");
        return null;
    }

    public VrRecordAgent getVrRecordAgent() {
        if (mVrRecordAgent == null) {
            mVrRecordAgent = new VrRecordAgent();
        }
        return mVrRecordAgent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        mSVRRenderBase.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Recording is stopped before the render base and the superclass tear down.
        getVrRecordAgent().stop();
        mSVRRenderBase.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, " Get KeyEvent ");
        // Returns false, so the key is not consumed here; volume-down handling happens in
        // dispatchKeyEvent.
        return false;
    }

    @Override
    public void onLowMemory() {
        Log.d(TAG, "onLowMemory");
        mSVRRenderBase.onLowMemory();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        mSVRRenderBase.onPause();
        super.onPause();
        Log.v(TAG, "onPause() end");
        // The camera is paused and then cleaned; onResume pairs this with initNative before
        // onResume.
        mVRCameraService.onPause();
        mVRCameraService.clean();
        // Only the recording's virtual display is detached; the recorder thread keeps running so
        // resume can reattach it.
        getVrRecordAgent().pause();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        mSVRRenderBase.onResume();
        super.onResume();

        WindowManager.LayoutParams lp = ((Activity)mContext).getWindow().getAttributes();
        // BRIGHTNESS_OVERRIDE_NONE drops any window brightness override so the system setting
        // applies.
        lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        ((Activity)mContext).getWindow().setAttributes(lp);

        if(mConnector != null) {
            mConnector.onVRActivityResume();
            nativeOverlayOnResume();
        }

        mVRCameraService.initNative();
        mVRCameraService.onResume();
        // Reattaches the recording surface only when a started recording exists.
        getVrRecordAgent().resume();
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        mSVRRenderBase.onStart();
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop");
        mSVRRenderBase.onStop();
    }

    @Override
    public void onVrEnvironmentVerifyCompleted(boolean isSucceeded) {
        Log.d(TAG, "onVrEnvironmentVerifyCompleted");
        super.onVrEnvironmentVerifyCompleted(isSucceeded);

        if(mSVRRenderBase.getCustomContextSurfaceType() == SVRRenderBase.UNITY_CUSTOM_CONTEXTSURFACE_TYPE
            || mSVRRenderBase.getCustomContextSurfaceType() == SVRRenderBase.UNREAL_CUSTOM_CONTEXTSURFACE_TYPE
        ) {
            mSVRRenderBase.startRender();
        } else {
            long delayMills = 500;
            Log.d(TAG, "Delay " + delayMills + "ms to startRender()");
            mHandler.postDelayed(mStartRenderRunnable, delayMills);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.d(TAG, "onWindowFocusChanged:" + hasFocus);
        mSVRRenderBase.onWindowFocusChanged(hasFocus);
    }

    private Runnable mBeginVrRecordRunnable = new Runnable() {
        @Override
        public void run() {
            // Only the first completed long press starts a recording.
            if (mIsVrRecording) {
                return;
            }
            
            mHandler.removeCallbacks(mBeginVrRecordRunnable);
            mIsVrRecording = true;

            VrRecordAgent vrRecorder = getVrRecordAgent();
            vrRecorder.prepare(mContext);
            // Mirror type 2 is kept by the agent after a successful start and reused when resume
            // reattaches the display.
            vrRecorder.start(2);
        }

    };

    @Override
    public void setPresentView(View view) {
        mSVRRenderBase.setPresentView(view);
    }

    @Override
    public void setUsingRenderBaseActivity(boolean isUsingRenderBaseActivity) {
        mSVRRenderBase.setUsingRenderBaseActivity(isUsingRenderBaseActivity);
    }

    @Override
    public void triggerClientReady() {
        super.triggerClientReady();
        Log.d(TAG, "triggerClientReady");
        mSVRRenderBase.triggerClientReady();
    }

    private Runnable mStartRenderRunnable = new Runnable() {

        @Override
        public void run() {
            // Clears any other queued copy: if verification completes twice within 500 ms, two
            // posts are queued, and the first run removes the second before it starts rendering.
            mHandler.removeCallbacks(mStartRenderRunnable);
            mSVRRenderBase.startRender();
        }

    };
}
