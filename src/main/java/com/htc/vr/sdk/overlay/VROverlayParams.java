package com.htc.vr.sdk.overlay;

/**
 * VROverlayParams contains parameters to generate/update/delete an overlay.
 */
public class VROverlayParams {
  private VROverlayType type;
  private VROverlayFlags flags;
  private VROverlayFormat format;

  /**
   * Constructor of VROverlayParams
   */
  public VROverlayParams() {
    // A default VROverlayType is a system overlay with an empty name. Flags and format stay null
    // here and in the one-argument constructor.
    type = new VROverlayType();
  }

  /**
   * @hide
   */
  VROverlayFlags getVROverlayFlags() {
    return flags;
  }

  /**
   * @hide
   */
  VROverlayFormat getVROverlayFormat() {
    return format;
  }

  /**
   * @hide
   */
  public VROverlayType getVROverlayType() {
    return type;
  }

  /**
   * Constructor of VROverlayParams
   * @param type Type of the overlay.
   * @see VROverlayType
   */
  public VROverlayParams(VROverlayType type) {
    // The type is stored as given, including null.
    this.type = type;
  }

  /**
   * @hide
   */
  VROverlayParams(VROverlayType type, VROverlayFlags flags) {
    this.type = type;
    this.flags = flags;
  }

  /**
   * @hide
   */
  VROverlayParams(VROverlayType type, VROverlayFlags flags, VROverlayFormat format) {
    this.type = type;
    this.flags = flags;
    this.format = format;
  }
}
