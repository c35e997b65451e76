package com.htc.vr.sdk.overlay;

/**
 * Pixel format of an overlay, carried by VROverlayParams. Nothing sets one yet.
 * @hide
 */
class VROverlayFormat {
}
