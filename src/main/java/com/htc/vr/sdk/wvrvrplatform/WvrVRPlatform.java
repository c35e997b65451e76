/*
 * Adapts an Android activity's lifecycle to a VR runtime. The static block loads the native
 * libraries, and the constructor builds a RenderBase, a vsync helper, a camera service and a JNI
 * bridge, then wraps the config connector. Most callbacks first forward to RenderBase when
 * mUsingRenderBaseActivity is set, then drive the vsync and camera helpers. onResume and onPause
 * mirror each other: resume marks the native client active, starts vsync invalidation and
 * initializes the camera, and pause undoes these. onDestroy releases the helpers and may end the
 * process.
 */
package com.htc.vr.sdk.wvrvrplatform;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.htc.vr.sdk.JNIBridge;
import com.htc.vr.sdk.RenderBase;
import com.htc.vr.sdk.VRActivityDecorator;
import com.htc.vr.sdk.VRCameraService;
import com.htc.vr.sdk.VRDispVsync;
import com.htc.vr.sdk.VROverlayServiceManagerDecorator;
import com.htc.vr.sdk.VRPlatform;

public class WvrVRPlatform extends VRPlatform {
	private final String TAG = "Wvr_VRPlatform";
	private Context mContext;

	/**
	 * Static, so it is shared by all instances; each constructor call replaces it with a new
	 * RenderBase.
	 */
	private static RenderBase mRenderBase = null;
	private VRDispVsync mVRDispVsync = null;
	private VRCameraService mVRCameraService = null;
	private JNIBridge mJNIBridge = null;

	/**
	 * Defaults to true; when cleared, the lifecycle forwards skip RenderBase, but setPresentView
	 * and triggerClientReady still call it.
	 */
	protected boolean mUsingRenderBaseActivity = true;
	private Handler mHandler = new Handler();

	static {
		// Loaded at class initialization, so native methods such as setClientActive resolve before
		// any lifecycle callback runs.
		System.loadLibrary("vr_jni");
		System.loadLibrary("wvr_api");
	}

	public WvrVRPlatform(Context context, VRActivityDecorator activityDecorator) {
		super(context, activityDecorator);
		Log.d(TAG, "Constructor");
		mContext = context;
		mRenderBase = null;
		mRenderBase = new RenderBase(mContext);
		mVRDispVsync = new VRDispVsync(mContext);
		mVRCameraService =  new VRCameraService(mContext);
		mJNIBridge = new JNIBridge(mContext);
		mVRPlatformType = "WVR";

		// Wrap VRBaseServiceConnector
		mConnector = new VROverlayServiceManagerDecorator(mConfigServiceConnector);
	}

	@Override
	public void closeVrActivity(){
		Log.d(TAG, "closeVrActivity");
		if(mUsingRenderBaseActivity)
			mRenderBase.closeVrActivity();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		Log.d(TAG, "dispatchKeyEvent");
		if(mUsingRenderBaseActivity)
			mRenderBase.dispatchKeyEvent(event);

		// Returns true even when RenderBase is bypassed, so the event is always reported as
		// consumed.
		return true;
	}

	public RenderBase getRenderBase(){
		if(mRenderBase != null)
			return mRenderBase;

		Log.e(TAG, "getRenderBase is null");
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		Log.v(TAG,"mUsingRenderBaseActivity: "+mUsingRenderBaseActivity);
		super.onCreate(savedInstanceState);

		if(mUsingRenderBaseActivity)
			mRenderBase.onCreate(savedInstanceState);

		Log.d(TAG, "onCreate");
		mVRDispVsync.init();
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		// The process is killed by default; RenderBase's onDestroy result decides only when
		// RenderBase is in use.
		boolean killPorcess = true;
		if(mUsingRenderBaseActivity)
			killPorcess = mRenderBase.onDestroy();

		Log.d(TAG, "onDestroy");
		if(mJNIBridge != null){
			Log.d(TAG, "VRActivity clean JNIBridge");
			mJNIBridge = null;
		}

		if(mVRDispVsync != null){
			Log.d(TAG, "VRActivity clean VRDispVsyncNative");

			// The native vsync helper is cleaned before the process kill below, so its release
			// runs first.
			mVRDispVsync.clean();
			mVRDispVsync = null;
		}

		if(killPorcess == true) {
			Log.i(TAG, "killProcess " + Process.myPid() );
			Process.killProcess(Process.myPid());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(TAG, " Get KeyEvent ");
		// Always reports the key as unhandled.
		return false;
	}


	@Override
	public void onLowMemory()                                 {
		Log.d(TAG, "onLowMemory");
		if(mUsingRenderBaseActivity)
			mRenderBase.onLowMemory();
	}

	@Override
	public void onPause(){
		super.onPause();
		if(mUsingRenderBaseActivity)
			mRenderBase.onPause();

		Log.d(TAG, "onPause");
		// Native call that tells the runtime the client is no longer active while paused.
		setClientActive(false);
		mVRDispVsync.stopinvalOnVsync();
		mVRCameraService.onPause();
		mVRCameraService.clean();
	}

	@Override
	public void onResume(){
        super.onResume();
        if(mUsingRenderBaseActivity)
            mRenderBase.onResume();

		Log.d(TAG, "onResume");
		setClientActive(true);
		mVRDispVsync.startinvalOnVsync();
		// The camera is reinitialized on every resume because onPause calls clean on it.
		mVRCameraService.initNative();
		mVRCameraService.onResume();

		// The overlay resume is guarded, so it is skipped when no connector exists.
		if(mConnector != null) {
			mConnector.onVRActivityResume();
			nativeOverlayOnResume();
		}

    }

	@Override
	public void onStart()                               {
		if(mUsingRenderBaseActivity)
			mRenderBase.onStart();

		Log.d(TAG, "onStart");
	}

	@Override
	public void onStop()                                {
		if(mUsingRenderBaseActivity)
			mRenderBase.onStop();

		Log.d(TAG, "onStop");
	}

	@Override
	public void onVrEnvironmentVerifyCompleted(boolean success)
	{
		Log.d(TAG, "onVrEnvironmentVerifyCompleted");
		super.onVrEnvironmentVerifyCompleted(success);
		if(mUsingRenderBaseActivity)
			mRenderBase.vrEnvironmentVerifyCompleted(success);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)         {
		if(mUsingRenderBaseActivity)
			mRenderBase.onWindowFocusChanged(hasFocus);

		Log.d(TAG, "onWindowFocusChanged");
	}

	@Override
	public void setPresentView(View view){
		// Not gated by mUsingRenderBaseActivity, so the view always goes to RenderBase.
		mRenderBase.setPresentView(view);
	}

	@Override
	public void setUsingRenderBaseActivity(boolean bUsing){
		mUsingRenderBaseActivity = bUsing;
	}

	@Override
	public void triggerClientReady()
	{
		super.triggerClientReady();
		Log.d(TAG, "triggerClientReady()");
		// mJNIBridge is null after onDestroy, so the 6DoF check is skipped then, but RenderBase is
		// still notified.
		if(mJNIBridge != null) {
			mJNIBridge.checkHMD6DoF();
		}
		mRenderBase.triggerClientReady();
	}

	/**
	 * Only logs the changed URI; with a null handler, onChange is delivered on a binder thread.
	 */
	private final ContentObserver mVRDataContentObserver = new ContentObserver(null) {

		@Override
		public void onChange(boolean selfChange, Uri uri) {
			Log.i(TAG,"onChange uri = " + uri.toString());
		}
	};

	/**
	 * Implemented in the native libraries loaded by the static block.
	 */
	private native void setClientActive(boolean active);


}
