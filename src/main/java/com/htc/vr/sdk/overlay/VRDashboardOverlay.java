/*
 * Shows a View as a dashboard tab, using the fixed dashboard id for both creation and recreation,
 * so no overlay is created through the service manager. showOverlay attaches the view under the
 * shared view root on the UI thread, asks the service manager to show the dashboard id and then
 * runs the pre-draw listener. Content is handed to the owning service as a tab tagged with that
 * id. Lifecycle hooks re-add the root on resume and remove it on pause, destroy and teardown.
 */
package com.htc.vr.sdk.overlay;

import android.os.RemoteException;
import android.util.Log;
import android.view.View;

public class VRDashboardOverlay extends VROverlay
{
    private final String TAG = "VRDashboardOverlay";
   
    VRDashboardOverlay(IVROverlayServiceManager serviceManager, VROverlayService service , VROverlayParams params)
    {
        super(serviceManager, service , params);
    }

    @Override
    protected boolean genOverlay()
    {
        //For dashboard specialty.        
        overlayId = DEFAULT_ID_DASHBOARD;
        return true;
    }

    public VROverlayError showOverlay(View view)
    {
        VROverlayError error = VROverlayError.OverlayUnavailable;
        if(!isOverlayAvailable())
            return error;
       
        mOverlayView = view;
        mService.runOnUiThreadSync(new Runnable() {
            @Override
            public void run() 
            {
                // Clearing the root first leaves only the newest view under it; a view that still
                // has another parent makes addView throw IllegalStateException.
                mOverlayViewRoot.removeAllViews();
                mOverlayViewRoot.addView(mOverlayView);
                addOverlayView(mOverlayViewRoot);
            }
        });

        try
        {
            error = mServiceManager.showOverlay (overlayId);
        }
        catch (RemoteException e)
        {
            Log.d(TAG, "showOverlay() e = " + e);
        }
        // Runs whether or not the remote show call succeeded.
        mOverlayPreDrawListener.onPreDraw();
        return error;
    }

    @Override
    protected boolean regenOverlay(int inputOverlayId)
    {
        //For dashboard specialty.
        overlayId = DEFAULT_ID_DASHBOARD;
        return true;
    }   
   
    @Override
    protected void onVROverlayResume()
    {
        super.onVROverlayResume();
       
        // If (viewRoot != null) , redraw the view to new bitmap.
        if(mOverlayViewRoot != null)
        {
            addOverlayView(mOverlayViewRoot);
        }       
    }   
   
    @Override
    protected void onVROverlayPause()
    {
        super.onVROverlayPause();
       
        if(mOverlayViewRoot != null)
        {
            removeOverlayView(mOverlayViewRoot);       
        }
    }           
   
    @Override
    protected void onVROverlayDestroy()
    {
        super.onVROverlayDestroy();
        if(mOverlayViewRoot != null)
        {
            removeOverlayView(mOverlayViewRoot);      
        }       
    }     
   
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    
        // Remove old view in new viewRoot
        if(mOverlayViewRoot != null)
        {
            removeOverlayView(mOverlayViewRoot);
        }
    }
   
    @Override
    protected VROverlayError sendOverlayView(View view)
    {
        if(mService == null)
        {
            return VROverlayError.OverlayUnavailable;
        }
        else
        {        
            // The view is registered with the service as a dashboard tab under this overlay's id.
            return mService.addDashboardTab(view , getOverlayId());
        }
    }  
   
}
