package com.htc.vr.sdk.overlay;

/**
 * Flags of an overlay, carried by VROverlayParams. Nothing sets any yet.
 * @hide
 */
class VROverlayFlags {
}
