package com.htc.vr.sdk;

/**
 * Queries the native runtime ("vr_jni", loaded by VR and VRActivity).
 */
public class VRJniBridge {

    /**
     * The InteractionMode value (1..3) the runtime is in.
     */
    public static native int nativeGetInteractionMode();

    public static native int nativeGetGazeTriggerType();

    /**
     * The Wave SDK API level of the native library, sent to the runtime as "APILevel".
     */
    public static native int nativeGetWaveSDKVersion();
}
