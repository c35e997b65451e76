// Stand-in for the VRActivity natives of the native library vr_jni: keeps the last viewport
// offset the touch worker sent; nativeIsSupportSvr answers `svr` (false: the WVR platform).
package com.htc.vr.host;

import com.htc.vr.sdk.VRActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowActivity;

@Implements(VRActivity.class)
public class ShadowVRActivity extends ShadowActivity {
    /** x, y of the last setViewportOffset, null before the first. */
    public static volatile float[] viewportOffset = null;
    public static volatile boolean svr = false;

    @Implementation
    protected boolean nativeIsSupportSvr() {
        return svr;
    }

    @Implementation
    protected static void setViewportOffset(float ox, float oy, boolean enableOffsets) {
        viewportOffset = new float[] {ox, oy};
    }

    @Resetter
    public static void reset() {
        viewportOffset = null;
        svr = false;
    }
}
