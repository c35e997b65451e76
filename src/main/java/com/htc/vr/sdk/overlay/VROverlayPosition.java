package com.htc.vr.sdk.overlay;

/**
 * VROverlayPosition contains an overlay position.
 */
public class VROverlayPosition {
  /**
   * All fields are static, so every instance shares one position and one error, and nothing here
   * resets them.
   */
  public static float X;          /// X position of the overlay.
  public static float Y;          /// Y position of the overlay.
  public static float Z;          /// Z position of the overlay.
  private static VROverlayError overlayError = VROverlayError.None; /// If an error is occurred, this is value will set.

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
