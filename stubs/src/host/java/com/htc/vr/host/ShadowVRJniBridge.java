// Stand-in for the VRJniBridge natives of the native library vr_jni: the runtime is in the
// system-default interaction mode (1) with the default gaze trigger (1), Wave SDK API level 1.
package com.htc.vr.host;

import com.htc.vr.sdk.VRJniBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(VRJniBridge.class)
public class ShadowVRJniBridge {

    @Implementation
    protected static int nativeGetInteractionMode() {
        return 1;
    }

    @Implementation
    protected static int nativeGetGazeTriggerType() {
        return 1;
    }

    @Implementation
    protected static int nativeGetWaveSDKVersion() {
        return 1;
    }
}
