package com.htc.vr.sdk.frontend;

import android.app.Activity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

/**
 * Applies the runtime's environment requests to the client's window. It is built in the
 * Activity's constructor, so it touches the window only when a request comes in.
 */
public class ClientEnvironmentChecker {
    private static final String TAG = "VRCORE EnvChecker";

    private final Activity mOwner;

    public ClientEnvironmentChecker(Activity owner) {
        mOwner = owner;
    }

    /**
     * Turns the phone screen's backlight off while dimmed; otherwise the window follows the user's
     * brightness setting again. Must run on the UI thread.
     */
    public void setDimScreen(boolean dim) {
        Log.d(TAG, "setDimScreen " + dim);
        Window window = mOwner.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.screenBrightness = dim ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_OFF
                : WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        window.setAttributes(lp);
    }
}
