package com.htc.vr.sdk;

import android.util.Log;

/**
 * Body of the "VRThread" that VRSurface starts: runs the native main loop until it returns.
 */
class VRMain implements Runnable {

    @Override
    public void run() {
        Log.v("WVR_renderbase", "VRMain: nativeInit");
        RenderBase.nativeInit(RenderBase.mSingleton.getArguments());
        Log.v("WVR_renderbase", "VRMain: native main loop ended");
    }
}
