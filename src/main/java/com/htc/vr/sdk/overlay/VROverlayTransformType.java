package com.htc.vr.sdk.overlay;

/**
 * VROverlayTransformType means how an overlay is displayed around your head,
 * if it is fixed in front, fixed to your body, or absolutely positioned.
 */
public enum VROverlayTransformType {
  None(0),        /// No transform type is initialized.
  Absolute(1),    /// When it is positioned absolutely, it will stand still in the space.
  Fixed(2);        /// When it is fixed to your body, it will move/rotate as if it was attached to your body.

  private int type;
  /**
   * Each constant keeps its own error. Once set to RequestFailed, nothing here clears it.
   */
  private VROverlayError overlayError = VROverlayError.None;

  VROverlayTransformType(int type) {
    this.type = type;
  }

  /**
   * For all three constants the code matches the ordinal.
   */
  int getValue() {
    return this.type;
  }

  /**
   * @hide
   */
  void setError() {
    overlayError = VROverlayError.RequestFailed;
  }

  /**
   * @hide
   */
  public VROverlayError getError() {
    return overlayError;
  }
}
