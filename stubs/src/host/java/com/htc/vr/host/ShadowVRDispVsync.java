// Stand-in for the VRDispVsync natives of vr_jni: initNative hands the vsync source to the native side
// (NativeRuntime.vsync) with the display's refresh rate; setVsyncTimer takes each frame's time and count.
package com.htc.vr.host;

import com.htc.vr.sdk.VRDispVsync;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

@Implements(VRDispVsync.class)
public class ShadowVRDispVsync {
    public static volatile float refreshRate;
    public static volatile long lastCount;
    public static volatile double lastFrameTimeNanos;

    @RealObject
    private VRDispVsync self;

    @Implementation
    protected void initNative(float rate) {
        refreshRate = rate;
        NativeRuntime.vsync = self;
    }

    @Implementation
    protected boolean setVsyncTimer(double frameTimeNanos, long count) {
        lastFrameTimeNanos = frameTimeNanos;
        lastCount = count;
        return true;
    }

    @Resetter
    public static void reset() {
        refreshRate = 0;
        lastCount = 0;
        lastFrameTimeNanos = 0;
    }
}
