package com.htc.vr.sdk.overlay;

/**
 * VROverlayType show the type of the overlay.
 */
public class VROverlayType {
  /**
   * No overlay is specified.
   */
  public static final int TYPE_NONE = 0;

  /**
   * It is used when an overlay is defined by a system service that needs to be shown above any in-app windows or sub-windows.
   * For example, an overlay received an incoming call message, then content of the message should be shown above any in-app windows or sub-windows.
   */
  public static final int TYPE_SYSTEMOVERLAY = 1;

  /**
   * It is used when an overlay is defined by a system basic service that needs to be activated when using a system service.
   * This overlay has the same permission as an overlay's type is #TYPE_SYSTEMOVERLAY.
   */
  public static final int TYPE_CUSTOMIZEOVERLAY = 2;

  /**
   * It is used when an overlay belongs to the Dashboard and is not a tab.
   * This overlay has a height of 3 meters, and is a curved surface.
   */
  public static final int TYPE_DASHBOARD_TAB = 3;

  /**
   * It is used when an overlay belongs to the Dashboard as a tab.
   * A newly generated Dashboard tab will be added to the tab list.
   */
  static final int TYPE_DASHBOARD_DEFAULT_TAB = 4;

  /**
   * The constructors store any int without checking it against these constants.
   */
  public static final int TYPE_SYSTEMDIALOGOVERLAY = 5;
  public static final int TYPE_KEYBOARDOVERLAY = 6;
  public static final int TYPE_STRESSTESTOVERLAY = 7;
  public static final int TYPE_PERMISSINOVERLAY = 8;
  public static final int TYPE_BINARYCOMPATIBILITY = 9;

  /**
   * A default-constructed type is TYPE_SYSTEMOVERLAY with an empty name, not TYPE_NONE.
   */
  private int _type = TYPE_SYSTEMOVERLAY;
  private String _name = "";

  public VROverlayType() {
  }

  /**
   * Constructor of VROverlayType
   * @param type Type of the overlay.
   * @see VROverlayType#TYPE_NONE
   * @see VROverlayType#TYPE_SYSTEMOVERLAY
   * @see VROverlayType#TYPE_CUSTOMIZEOVERLAY
   * @see VROverlayType#TYPE_DASHBOARD_TAB
   * @see VROverlayType#TYPE_DASHBOARD_DEFAULT_TAB
   */
  public VROverlayType(int type) {
    _type = type;
  }

  /**
   * @hide
   */
  VROverlayType(int type, String name) {
    // This package-only constructor is the only way to set a name. The name is stored as given.
    _type = type;
    _name = name;
  }

  /**
   * Gets the name of the overlay. If this overlay is a Dashboard tab, the name is the tab name showed in the Dashboard.
   * @return A String representing the overlay name.
   */
  String getName() {
    return _name;
  }

  /**
   * @hide
   */
  public int getType() {
    return _type;
  }
}
