/*
 * Creates an overlay the same way as its parent. Then, on both first creation and recreation, it
 * pins the overlay at a fixed position one unit straight ahead and shows it at once through the
 * service manager. A failure in the parent step, a missing service manager or a remote error makes
 * creation report false. Showing a view goes through the parent after an availability check.
 */
package com.htc.vr.sdk.overlay;

import android.os.RemoteException;
import android.util.Log;
import android.view.View;

public class VRBinaryCompatibilityOverlay extends VRCustomizeOverlay
{
    private final String TAG = "VRStressTestOverlay";
   
    VRBinaryCompatibilityOverlay(IVROverlayServiceManager serviceManager, VROverlayService service , VROverlayParams params)
    {
        super(serviceManager, service , params);
    }

    @Override
    protected boolean genOverlay() 
    {
        // Placement runs only after the parent has created the overlay and set overlayId, so a
        // parent failure is passed straight back.
        boolean isGenOverlaySuccess = super.genOverlay();
        if(!isGenOverlaySuccess)
        {
            return isGenOverlaySuccess;
        }
        else
        {
            // Without a service manager the overlay cannot be positioned, so creation counts as
            // failed even though the parent succeeded.
            if (mServiceManager == null)
            {
                return false;
            }
 
            try
            {
                // Set stress test position. 
                double[] testPositon = { 0 , 0 , -1};    // Middle position in the space. View direction is from positive to negative on Z-axis.
                mServiceManager.setOverlayFixedPosition(overlayId, testPositon );
                mServiceManager.showOverlay(overlayId);
            }
            catch (RemoteException e)
            {
                Log.d(TAG , "genOverlay() e = " + e);
                return false;
            }
            Log.d(TAG , "genOverlay() overlayId =  " + overlayId);        
 
            return true;
        }
    }
   
    @Override
    protected boolean regenOverlay(int inputOverlayId)
    {
        // Same steps as genOverlay, applied to a recreated overlay so it returns to the same fixed
        // spot and is shown again.
        boolean isRegenOverlaySuccess = super.regenOverlay(inputOverlayId);
        if(!isRegenOverlaySuccess)
        {
            return isRegenOverlaySuccess;
        }
        else
        {           
            if (mServiceManager == null)
            {
                return false;
            }
 
            try
            {
                // Set stress test position. 
                double[] testPositon = { 0 , 0 , -1};    // Middle position in the space. View direction is from positive to negative on Z-axis.
                mServiceManager.setOverlayFixedPosition(overlayId, testPositon );
                mServiceManager.showOverlay(overlayId);
            }
            catch (RemoteException e)
            {
                Log.d(TAG , "regenOverlay() e = " + e);
                return false;
            }
            Log.d(TAG , "regenOverlay() overlayId =  " + overlayId);        
 
            return true;
        }
    }

    @Override
    public VROverlayError showOverlay(View view)
    {
        VROverlayError error = VROverlayError.OverlayUnavailable;

        // An unavailable overlay returns OverlayUnavailable before the view is stored.
        if(!isOverlayAvailable())
            return error;
       
        mOverlayView = view;
        error = super.showOverlay(mOverlayView);
        
        return error;
    }

    public VROverlayError serverToClientTest()
    {
        VROverlayError error = VROverlayError.OverlayUnavailable;
        
        return error;
    }    
   
}
