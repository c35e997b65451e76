package com.htc.vr.sdk.overlay;

/**
 * Builds the overlay class for a VROverlayType. Types 7, 8 and 9 are created on the service side
 * as 2, 5 and 2 (VROverlay.genOverlay), which is why they extend those classes. An unknown type
 * gives null; a null manager throws NullPointerException from the overlay constructor.
 */
class VROverlayFactory {
    static VROverlay getOverlay(VROverlayParams params, IVROverlayServiceManager serviceManager, VROverlayService service) {
        switch (params.getVROverlayType().getType()) {
            case VROverlayType.TYPE_SYSTEMOVERLAY:
                return new VRSystemOverlay(serviceManager, service, params);
            case VROverlayType.TYPE_CUSTOMIZEOVERLAY:
                return new VRCustomizeOverlay(serviceManager, service, params);
            case VROverlayType.TYPE_DASHBOARD_TAB:
                return new VRDashboardOverlay(serviceManager, service, params);
            case VROverlayType.TYPE_DASHBOARD_DEFAULT_TAB:
                return new VRDashboard(serviceManager, service, params);
            case VROverlayType.TYPE_SYSTEMDIALOGOVERLAY:
                return new VRSystemDialogOverlay(serviceManager, service, params);
            case VROverlayType.TYPE_KEYBOARDOVERLAY:
                return new VRKeyboardOverlay(serviceManager, service, params);
            case VROverlayType.TYPE_STRESSTESTOVERLAY:
                return new VRStressTestOverlay(serviceManager, service, params);
            case VROverlayType.TYPE_PERMISSINOVERLAY:
                return new VRPermissionOverlay(serviceManager, service, params);
            case VROverlayType.TYPE_BINARYCOMPATIBILITY:
                return new VRBinaryCompatibilityOverlay(serviceManager, service, params);
            default:
                return null;
        }
    }
}
