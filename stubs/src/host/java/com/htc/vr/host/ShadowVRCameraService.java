// Stand-in for the VRCameraService natives of vr_jni: initNative hands the service to the native side
// (NativeRuntime.camera), and each frame passed to onCameraFrameAvailable is counted with its size and handle.
package com.htc.vr.host;

import com.htc.vr.sdk.VRCameraService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

@Implements(VRCameraService.class)
public class ShadowVRCameraService {
    /** "WIDTHxHEIGHT BYTES handle H format F" of the latest frame, and the count so far. */
    public static volatile String lastFrame;
    public static volatile int frames;

    @RealObject
    private VRCameraService self;

    @Implementation
    protected void initNative() {
        NativeRuntime.camera = self;
    }

    @Implementation
    protected void onCameraFrameAvailable(byte[] data, int width, int height, long handle, int format) {
        lastFrame = width + "x" + height + " " + data.length + " bytes handle " + handle + " format " + format;
        frames++;
    }

    @Resetter
    public static void reset() {
        lastFrame = null;
        frames = 0;
    }
}
