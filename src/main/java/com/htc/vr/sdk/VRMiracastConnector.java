package com.htc.vr.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the runtime's mirror-screen setting (VRPlatform.MIRROR_SCREEN_*): once the runtime is
 * ready it mirrors the eye buffer to an external (non-HMD) display in that mode, or hides the
 * mirror when it is off, and tells the registered callbacks the mode.
 */
public class VRMiracastConnector extends VRBaseServiceConnector {
    private static final String TAG = "VRMiracastConnector";
    /**
     * Runtime config key holding the mirror mode as an int; absent means off.
     */
    static final String MIRROR_SCREEN_KEY = "mirror_screen_type";

    public interface Callback {
        void onMirrorScreenSettingChanged(int mode);
    }

    private final VRActivityDecorator mDecorator;
    private final List<Callback> mCallbacks = new ArrayList<Callback>();
    private VRShowOnExternalDisplay mExternalDisplay = null;
    private Activity mOwner = null;
    private boolean mClientReady = false;
    private int mMode = VRPlatform.MIRROR_SCREEN_OFF;

    public VRMiracastConnector(VRActivityDecorator decorator) {
        super();
        mDecorator = decorator;
    }

    public void registerCallback(Callback callback) {
        if (callback != null && !mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
            callback.onMirrorScreenSettingChanged(mMode);
        }
    }

    private int readMirrorMode() {
        String value = mDecorator.getConfigData(MIRROR_SCREEN_KEY);
        try {
            int mode = Integer.parseInt(value.trim());
            if (mode >= VRPlatform.MIRROR_SCREEN_STEREO && mode <= VRPlatform.MIRROR_SCREEN_DISTORTED_MONO) {
                return mode;
            }
        } catch (Exception e) {
            Log.d(TAG, "no mirror screen setting: " + value);
        }
        return VRPlatform.MIRROR_SCREEN_OFF;
    }

    /**
     * Reads the setting again and shows or hides the mirror; callbacks hear of a changed mode.
     */
    private void applyMirrorMode() {
        int mode = readMirrorMode();
        if (mExternalDisplay != null) {
            if (mode == VRPlatform.MIRROR_SCREEN_OFF) {
                mExternalDisplay.show(false);
            } else {
                mExternalDisplay.show(true, mode);
            }
        }
        if (mode != mMode) {
            mMode = mode;
            for (Callback callback : mCallbacks) {
                callback.onMirrorScreenSettingChanged(mode);
            }
        }
    }

    @Override
    public void onCreate(Activity owner, Bundle savedState) {
        mOwner = owner;
        mExternalDisplay = new VRShowOnExternalDisplay(owner);
    }

    @Override
    public void onDestroy() {
        if (mExternalDisplay != null) {
            mExternalDisplay.show(false);
            mExternalDisplay = null;
        }
        mCallbacks.clear();
    }

    @Override
    public void onVRActivityPause() {
        if (mExternalDisplay != null && mExternalDisplay.isShow()) {
            mExternalDisplay.show(false);
        }
    }

    @Override
    public void onVRActivityResume() {
        if (mClientReady) {
            applyMirrorMode();
        }
    }

    @Override
    public void triggerClientReady() {
        Log.d(TAG, "triggerClientReady");
        mClientReady = true;
        // Native code calls this from its render thread; the presentation belongs to the UI thread.
        mOwner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                applyMirrorMode();
            }
        });
    }

    @Override
    public void onVrEnvironmentVerifyCompleted(boolean hasExternalDisplay) {}
    @Override
    public void onButtonEvent(int id, int action) {}
    @Override
    public void onButtonEvent(int id, int action, int value) {}
    @Override
    public void onRayEvent(int action, float distance, float intersectX, int intersectY) {}
    @Override
    public void onOverlayShow(int overlayId) {}
    @Override
    public void onOverlayDismiss(int overlayId) {}
    @Override
    public void onDefaultTriggerIdChanged(int id) {}
    @Override
    public void onInteractionModeChange(int mode) {}
    @Override
    public void onGazeTriggerChange(int trigger) {}
}
