package com.htc.vr.sdk.overlay;

/**
 * VROverlayPosition contains an overlay position.
 */
public class VROverlayPosition {
  public float X;          /// X position of the overlay.
  public float Y;          /// Y position of the overlay.
  public float Z;          /// Z position of the overlay.
  private VROverlayError overlayError = VROverlayError.None; /// If an error is occurred, this is value will set.

  /**
   * @hide
   */
  public VROverlayError getError() {
    return overlayError;
  }

  void setError() {
    overlayError = VROverlayError.RequestFailed;
  }
}
