/*
 * Drives the dashboard overlay, which always uses the fixed dashboard id instead of one created by
 * the service manager. Showing a view attaches it under the shared view root on the UI thread and
 * reports success without asking the service manager to show anything. Hiding does ask the service
 * manager to hide, then detaches the root. Content reaches the screen through the dashboard
 * service, which receives the whole view root, and lifecycle hooks re-add the root on resume and
 * remove it on pause, destroy and teardown.
 */
package com.htc.vr.sdk.overlay;

import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class VRDashboard extends VROverlay
{
    private final String TAG = "VRDashboard";
   
    VRDashboard(IVROverlayServiceManager serviceManager, VROverlayService service , VROverlayParams params)
    {
        super(serviceManager, service , params);
    }

    @Override
    protected boolean genOverlay()
    {
        //For dashboard specialty.        
        overlayId = DEFAULT_ID_DASHBOARD;
        // Creation never fails, since no remote call is made.
        return true;
    }
   
    public VROverlayError hideOverlay()
    {
        VROverlayError error = VROverlayError.OverlayUnavailable;
       
        Log.d(TAG, "hideOverlay(id=" + getOverlayId() + ") Begin");

        if(!isOverlayAvailable())
            return error;
       
        try
        {
            // The view root is detached afterwards even if this remote call fails.
            error = mServiceManager.hideOverlay (overlayId);
        }
        catch (RemoteException e)
        {
            Log.d(TAG, "hideOverlay(id=" + getOverlayId() + ") e = " + e);
        }
       
        // Remove old view in new viewRoot
        removeOverlayView(mOverlayViewRoot);
       
        Log.d(TAG, "hideOverlay(id=" + getOverlayId() + ") End");   
        return error;
    }
   
    public VROverlayError showOverlay(View view)
    {
        VROverlayError error = VROverlayError.OverlayUnavailable;
       
        Log.d(TAG, "showOverlay(id=" + getOverlayId() + ") Begin");
        if(!isOverlayAvailable())
            return VROverlayError.OverlayUnavailable;

        if(null == view)
            return VROverlayError.InvalidParameter;

        mOverlayView = view;
        mService.runOnUiThreadSync(new Runnable() {
            @Override
            public void run() 
            {
                mOverlayViewRoot.removeAllViews();
                // A View may have only one parent, so it is taken from its old parent before being
                // added to the root.
                if (mOverlayView.getParent() != null)
                {
                    ((ViewGroup)mOverlayView.getParent()).removeView(mOverlayView);
                }
                mOverlayViewRoot.addView(mOverlayView);

                addOverlayView(mOverlayViewRoot);
            }
        });

        // Success is reported once the view is attached, since the dashboard is not shown through
        // the service manager here.
        error = VROverlayError.None;
        mOverlayPreDrawListener.onPreDraw();
       
        Log.d(TAG, "showOverlay(id=" + getOverlayId() + ") End");        
        return error;
    }

    /**
     * The given id is ignored; recreation keeps the dashboard id and never fails.
     */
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
            Log.d(TAG, "onVROverlayResume() mService.mServiceName = " + mService.mServiceName);
           
            // If other overlay wants to use the same view , just call addOverlayView().
            addOverlayView(mOverlayViewRoot);
        }       
    }   
   
    @Override
    protected void onVROverlayPause()
    {
        super.onVROverlayPause();
       
        // Pausing detaches the view root so it is not held while paused; resume re-adds it.
        if(mOverlayViewRoot != null)
        {
            Log.d(TAG, "onVROverlayPause() mService.mServiceName = " + mService.mServiceName);

            // Remove old view in new viewRoot
            removeOverlayView(mOverlayViewRoot);       
        }
    }           
   
    @Override
    protected void onVROverlayDestroy()
    {
        super.onVROverlayDestroy();
        if(mOverlayViewRoot != null)
        {
            Log.d(TAG, "onVROverlayDestroy() mService.mServiceName = " + mService.mServiceName);
           
            // Remove old view in new viewRoot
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
        Log.d(TAG, "sendOverlayView(id=" + getOverlayId() + ") Begin");   
        if(mService == null)
        {
            return VROverlayError.OverlayUnavailable;
        }
        else
        {        
            // The owning service must be a VRDashboardService; any other service type makes this
            // cast throw ClassCastException.
            VRDashboardService dashboardService = (VRDashboardService)mService;
            if(dashboardService == null)
            {
                return VROverlayError.OverlayUnavailable;
            }
            else
            {
                Log.d(TAG, "sendOverlayView(id=" + getOverlayId() + ") End");                  
                // The whole view root is passed rather than the view argument, so the dashboard
                // receives everything attached under it.
                return dashboardService.setDashboardView(mOverlayViewRoot);
            }
        }
    }  
   
}
