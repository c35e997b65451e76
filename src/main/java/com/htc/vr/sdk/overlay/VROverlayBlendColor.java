package com.htc.vr.sdk.overlay;

/**
 * VROverlayBlendColor contains the blend color of an overlay, each channel 0..1.
 */
public class VROverlayBlendColor {
  private float red;      /// Red channel of the blend color.
  private float green;    /// Green channel of the blend color.
  private float blue;     /// Blue channel of the blend color.
  private VROverlayError overlayError = VROverlayError.None; /// If an error is occurred, this is value will set.

  public float getRed() {
    return red;
  }

  public float getGreen() {
    return green;
  }

  public float getBlue() {
    return blue;
  }

  /**
   * @hide
   */
  public VROverlayError getError() {
    return overlayError;
  }

  void setRed(float red) {
    this.red = red;
  }

  void setGreen(float green) {
    this.green = green;
  }

  void setBlue(float blue) {
    this.blue = blue;
  }

  void setError() {
    overlayError = VROverlayError.RequestFailed;
  }
}
