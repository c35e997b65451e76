package com.htc.vr.sdk.svrvrplatform;

import android.content.Context;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceView;

import com.htc.vr.sdk.RenderBase;

/**
 * RenderBase for the SVR platform. SvrVRPlatform starts rendering itself once the environment is
 * verified (startRender), always in mirror mode on the phone's own display.
 */
public class SVRRenderBase extends RenderBase {
    private static final String TAG = "SVR_renderbase";

    private boolean mUsingRenderBaseActivity = true;
    private SurfaceView mUnitySurfaceView = null;

    public SVRRenderBase(Context context) {
        super(context);
    }

    /**
     * Does nothing when the app renders on its own (setUsingRenderBaseActivity(false)).
     */
    public void startRender() {
        Log.d(TAG, "startRender, mUsingRenderBaseActivity = " + mUsingRenderBaseActivity);
        if (mUsingRenderBaseActivity) {
            vrEnvironmentVerifyCompleted(false);
        }
    }

    public void setUsingRenderBaseActivity(boolean isUsing) {
        mUsingRenderBaseActivity = isUsing;
    }

    /**
     * Unity hands over its own SurfaceView; its surface is then the one native renders to.
     */
    public void hookUnitySurface(SurfaceView view) {
        mUnitySurfaceView = view;
    }

    @Override
    public Surface getSurfaceFromViewInternal() {
        if (mUnitySurfaceView != null) {
            return mUnitySurfaceView.getHolder().getSurface();
        }
        return super.getSurfaceFromViewInternal();
    }
}
