package com.htc.vr.sdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the connectors a VRPlatform forwards the activity lifecycle and the native input and
 * overlay events to.
 */
public abstract class VRBaseServiceConnector {
    /**
     * Loading animation frames, shared by every connector in the process: the config connector
     * fills them from the runtime and the overlay decorator plays them.
     */
    public static List<Bitmap> mLoadingAnimation = new ArrayList<Bitmap>();

    public abstract void onCreate(Activity owner, Bundle savedState);

    public abstract void onDestroy();

    public abstract void onVRActivityPause();

    public abstract void onVRActivityResume();

    public abstract void onVrEnvironmentVerifyCompleted(boolean hasExternalDisplay);

    public abstract void onButtonEvent(int id, int action);

    public abstract void onButtonEvent(int id, int action, int value);

    public abstract void onRayEvent(int action, float distance, float intersectX, int intersectY);

    public abstract void onOverlayShow(int overlayId);

    public abstract void onOverlayDismiss(int overlayId);

    public abstract void onDefaultTriggerIdChanged(int id);

    public abstract void onInteractionModeChange(int mode);

    public abstract void onGazeTriggerChange(int trigger);

    public abstract void triggerClientReady();

    public void onHMDLostTracking(boolean hasLost) {
    }

    public void onVROverlayResume() {
    }
}
