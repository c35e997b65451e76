/*
 * Shows a view as an overlay by handing it to the overlay service's sendViewBitmap, with no ray,
 * button or focus handling.
 */
package com.htc.vr.sdk.overlay;

import android.view.View;

public class VRSystemOverlay extends VROverlay {

    private final String TAG = "VRSystemOverlay";

    VRSystemOverlay(IVROverlayServiceManager mngr, VROverlayService service
            , VROverlayParams params) {
        super(mngr, service, params);
    }

    /**
     * Show the overlay by sending the view's bitmap to the overlay service.
     */
    public VROverlayError showOverlay(final View view) {
        VROverlayError err = VROverlayError.OverlayUnavailable;
        if(!isOverlayAvailable()) {
            return err;
        }

        VROverlayService mService = this.mService;
        // Without a service the result stays OverlayUnavailable.
        return mService != null ? mService.sendViewBitmap(view, getOverlayId()) : err;
    }

}
