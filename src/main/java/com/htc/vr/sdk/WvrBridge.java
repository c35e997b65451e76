package com.htc.vr.sdk;

/**
 * Tells the native WVR library about the runtime it talks to.
 */
public class WvrBridge {

    /**
     * Version is the runtime package's "maxWaveServerVersion" meta-data, 0 when unknown.
     */
    public static native void nativeSetRuntimeVerion(int version);
}
