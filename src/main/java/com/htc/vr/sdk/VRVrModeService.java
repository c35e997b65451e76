package com.htc.vr.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Puts the activity into Android VR mode (API 24+), with the runtime's VR listener service as the
 * listener component, and remembers whether that worked.
 */
public class VRVrModeService {
    private static final String TAG = "VRCORE VrMode";
    private static final ComponentName VR_LISTENER = new ComponentName("com.htc.vr.core.server",
            "com.htc.vr.core.server.VRListenerService");

    private final Context mContext;
    private final VRActivityDecorator mDecorator;
    private boolean mVrModeEnabled = false;

    public VRVrModeService(Context context, VRActivityDecorator decorator) {
        mContext = context;
        mDecorator = decorator;
    }

    public boolean isVrModeEnabled() {
        return mVrModeEnabled;
    }

    /**
     * The state changes only when Android accepted the request; without an enabled listener
     * service it refuses with NameNotFoundException and VR mode stays as it was.
     */
    public void setVrModeEnable(boolean enable) {
        try {
            ((Activity) mContext).setVrModeEnabled(enable, VR_LISTENER);
            mVrModeEnabled = enable;
            Log.d(TAG, "setVrModeEnabled " + enable);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "No VR listener service enabled: " + e.getMessage());
        }
    }
}
