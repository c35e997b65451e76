/*
 * Brings up an overlay at a fixed position straight after it is generated or regenerated, and
 * renders a view into it. Both gen paths run the parent step first and return false on its
 * failure, a missing service manager or a RemoteException. showOverlay attaches the given view to
 * the root only once and sends the root's bitmap on each call.
 */
package com.htc.vr.sdk.overlay;

import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

/**
 * @hide
 */
public class VRStressTestOverlay extends VRCustomizeOverlay {
  private final String TAG = "VRStressTestOverlay";

  VRStressTestOverlay(IVROverlayServiceManager serviceManager, VROverlayService service, VROverlayParams params) {
    super(serviceManager, service, params);
  }

  @Override
  protected boolean genOverlay() {
    boolean result = super.genOverlay();
    if (!result) {
      return result;
    }

    if (mServiceManager == null) {
      return false;
    }
    try {
      double[] pos = new double[]{0, 0, -1};
      // The fixed position is three components, zero, zero and minus one, applied before
      // showOverlay so the overlay appears already placed.
      mServiceManager.setOverlayFixedPosition(overlayId, pos);
      mServiceManager.showOverlay(overlayId);
    } catch (RemoteException e) {
      Log.d(TAG, "genOverlay() e = " + e);
      return false;
    }
    Log.d(TAG, "genOverlay() overlayId =  " + overlayId);
    return true;
  }

  @Override
  protected boolean regenOverlay(int id) {
    boolean result = super.regenOverlay(id);
    if (!result) {
      return result;
    }
    if (mServiceManager == null) {
      return false;
    }

    try {
      double[] pos = new double[]{0, 0, -1};
      mServiceManager.setOverlayFixedPosition(overlayId, pos);
      mServiceManager.showOverlay(overlayId);
    } catch (RemoteException e) {
      Log.d(TAG, "regenOverlay() e = " + e);
      return false;
    }
    Log.d(TAG, "regenOverlay() overlayId =  " + overlayId);
    return true;
  }

  @Override
  public VROverlayError showOverlay(View overlayView) {
    VROverlayError state = VROverlayError.OverlayUnavailable;
    if (!isOverlayAvailable()) {
      return state;
    }

    // Only the first call attaches a view. Later calls ignore overlayView and resend the existing
    // root.
    if (mOverlayView == null) {
      Log.d(TAG, "showOverlay() mOverlayView =  " + mOverlayView);
      mOverlayView = overlayView;
      mService.runOnUiThreadSync(new Runnable() {
        @Override
        public void run() {
          mOverlayViewRoot.removeAllViews();
          // The view is detached from any previous parent, because addView throws if the child
          // already has one.
          if (mOverlayView.getParent() != null) {
            ((ViewGroup) mOverlayView.getParent()).removeView(mOverlayView);
          }
          mOverlayViewRoot.addView(mOverlayView);
        }
      });
    }


    // The result of sending the bitmap replaces the OverlayUnavailable default.
    state = mService.sendViewBitmap(mOverlayViewRoot, getOverlayId());
    Log.d(TAG, "showOverlay() error =  " + state);
    return state;
  }

}
