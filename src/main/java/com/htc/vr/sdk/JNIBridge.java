package com.htc.vr.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Java side of the WVR native checks that need the app's context.
 */
public class JNIBridge {
    private static final String TAG = "VRCORE JNIBridge";

    private Context mContext;

    public JNIBridge(Context context) {
        mContext = context;
    }

    /**
     * Asks the native runtime whether the HMD tracks position (6DoF) and warns when it only tracks
     * rotation, since positional content then stays fixed to the head.
     */
    public boolean checkHMD6DoF() {
        boolean is6DoF = nativeIsHMD6DoF();
        if (!is6DoF) {
            Log.w(TAG, mContext.getPackageName() + ": the HMD has no positional tracking (3DoF)");
        }
        return is6DoF;
    }

    private static native boolean nativeIsHMD6DoF();
}
