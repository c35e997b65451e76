/*
 * Public controls for a general-purpose overlay: showing and hiding a View, tinting and fading it,
 * and placing it in space. Each control is forwarded with the overlay's id to the remote service
 * manager. Every call first checks isOverlayAvailable and turns a RemoteException into a log line
 * plus a failure result. showOverlay attaches the view under the shared view root on the UI
 * thread, sizes the overlay from the view, then asks the service to show it; hideOverlay asks the
 * service to hide it and detaches the root. Lifecycle hooks re-add the view root on resume and
 * remove it on pause, destroy and teardown, and view content is handed to the owning service with
 * the overlay id.
 */
package com.htc.vr.sdk.overlay;

import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class VRCustomizeOverlay extends VROverlay
{
    private final String TAG = "VRCustomizeOverlay";
   
    VRCustomizeOverlay(IVROverlayServiceManager serviceManager, VROverlayService service , VROverlayParams params)
    {
        super(serviceManager, service , params);
    }

    /**
     * Synchronized with showOverlay so a hide cannot interleave with a show's attach and resize
     * steps.
     */
    public synchronized VROverlayError hideOverlay()
    {
        VROverlayError error = VROverlayError.OverlayUnavailable;
       
        Log.d(TAG, "hideOverlay(id=" + getOverlayId() + ") Begin");

        if (!isOverlayAvailable())
            return error;
       
        try
        {
            // Even if this remote call throws, the view root is still removed below, so an
            // available overlay always has its view detached here.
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
   
    public synchronized VROverlayError showOverlay(View view)
    {
        VROverlayError error = VROverlayError.OverlayUnavailable;
       
        Log.d(TAG, "showOverlay(id=" + getOverlayId() + ") Begin");
        if(!isOverlayAvailable())
            return VROverlayError.OverlayUnavailable;

        // A null view is rejected before mOverlayView is touched, so the previously shown view
        // stays in place.
        if (null == view)
            return VROverlayError.InvalidParameter;
       
        Log.d(TAG, "showOverlay(id=" + getOverlayId() + ") mService.mServiceName = " + mService.mServiceName);

        mOverlayView = view;
        // The size computed below reads the measurements made in this block, so it relies on the
        // block having run by then.
        mService.runOnUiThreadSync(new Runnable() {
            @Override
            public void run() {
                mOverlayViewRoot.removeAllViews();
                // A View may have only one parent, so it is detached from any earlier parent
                // first; addView would otherwise throw IllegalStateException.
                if (mOverlayView.getParent() != null) {
                    ((ViewGroup) mOverlayView.getParent()).removeView(mOverlayView);
                }
                mOverlayViewRoot.addView(mOverlayView);
                // Measuring with UNSPECIFIED in both directions lets the view report its natural
                // size, which feeds the size fallback below.
                mOverlayView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                addOverlayView(mOverlayViewRoot);
            }
        });
		
		// A positive ratio set on the overlay wins. Otherwise the measured size is divided by
		// 1440, so a view measured at 720 by 360 pixels gives a width of 0.5 and a height of 0.25.
		float w = mWidthRatio > 0.0 ? mWidthRatio : mOverlayView.getMeasuredWidth() / 1440f;
        float h = mHeightRatio > 0.0 ? mHeightRatio : mOverlayView.getMeasuredHeight() / 1440f;

        try
        {
            mServiceManager.setOverlayWidth (overlayId, w);
            mServiceManager.setOverlayHeight (overlayId, h);
            error = mServiceManager.showOverlay (overlayId);
        }
        catch (RemoteException e)
        {
            Log.d(TAG, "showOverlay(id=" + getOverlayId() + ") e = " + e);
        }

        // Runs after the remote calls whether they succeeded or not.
        mOverlayPreDrawListener.onPreDraw();

        Log.d(TAG, "showOverlay(id=" + getOverlayId() + ") End");
        return error;
    }
   
    public VROverlayError setBlendOverlayColor(float red , float green , float blue)
    {
        VROverlayError error = VROverlayError.OverlayUnavailable;
        if(!isOverlayAvailable())
            return error;
       
        // Each channel must lie in 0 to 1 inclusive; anything else is refused with RequestFailed
        // before any remote call.
        if (red < 0 || red > 1 || green < 0 || green > 1 || blue < 0 || blue > 1)
        {
            return VROverlayError.RequestFailed;
        }
       
        try
        {
            error = mServiceManager.setBlendOverlayColor (overlayId, red , green , blue);
        }
        catch (RemoteException e)
        {
            Log.d(TAG , "setBlendOverlayColor() e = " + e);  
        }       
        return error;
    }
   
    public VROverlayError setBlendOverlayAlpha(float alpha)
    {
        VROverlayError error = VROverlayError.OverlayUnavailable;
        if(!isOverlayAvailable())
            return error;
       
        // Alpha must lie in the same 0 to 1 inclusive range as the colour channels.
        if (alpha < 0 || alpha > 1)
        {
            return VROverlayError.RequestFailed;
        }
       
        try
        {
            error = mServiceManager.setBlendOverlayAlpha (overlayId, alpha);
        }
        catch (RemoteException e)
        {
            Log.d(TAG , "setBlendOverlayAlpha() e = " + e);   
        }
       
        return error;
    }

    public VROverlayError setOverlayAbsolutePosition(double[] pos)
    {
        VROverlayError error = VROverlayError.OverlayUnavailable;
        if(!isOverlayAvailable())
            return error;

        try
        {
            error = mServiceManager.setOverlayAbsolutePosition (overlayId, pos);
        }
        catch (RemoteException e)
        {
            Log.d(TAG , "setOverlayAbsolutePosition() e = " + e);    
        }
       
        return error;
    }
   
    public VROverlayError setOverlayPose(double[] pose)
    {
        VROverlayError error = VROverlayError.OverlayUnavailable;
        if(!isOverlayAvailable())
            return error;
        
        // Only a seven-element pose array is sent; any other length returns InvalidParameter
        // without a remote call.
        if(pose.length != 7)
            return VROverlayError.InvalidParameter;

        try
        {
            error = mServiceManager.setOverlayPose (overlayId, pose);
        }
        catch (RemoteException e)
        {
            Log.d(TAG , "setOverlayPose() e = " + e);    
        }
        return error;
    }

    public VROverlayError setOverlayFixedPosition(double[] pos)
    {
        VROverlayError error = VROverlayError.OverlayUnavailable;
        if(!isOverlayAvailable())
            return error;

        try
        {
            error = mServiceManager.setOverlayFixedPosition (overlayId, pos);
        }
        catch (RemoteException e)
        {
            Log.d(TAG , "setOverlayFixedPosition() e = " + e);
        }
       
        return error;
    }
   
    public VROverlayTransformType getOverlayTransformType()
    {
        VROverlayTransformType type = VROverlayTransformType.None;
       
        if(!isOverlayAvailable())
            return type;

        try
        {
            int typeValue = mServiceManager.getOverlayTransformType (overlayId);
            // Code 1 maps to Absolute and 2 to Fixed; any other code marks the returned None value
            // as an error, while a RemoteException returns None without that mark.
            if(typeValue == 1)
               type = VROverlayTransformType.Absolute;
            else if(typeValue == 2)
                type = VROverlayTransformType.Fixed;
            else
                type.setError();
        }
        catch (RemoteException e)
        {
            Log.d(TAG , "getOverlayTransformType() e = " + e);
        }
       
        return type;
    }   
   
    public VROverlayPosition getOverlayFixedPosition()
    {
        VROverlayPosition position = new VROverlayPosition();
       
        if(!isOverlayAvailable())
        {
            position.setError();
            return position;
        }

        try
        {
            int typeValue = mServiceManager.getOverlayTransformType (overlayId);
            // The position is read only for an overlay in fixed mode (type 2); in any other mode,
            // or when the service returns null, the result is flagged as an error.
            if(typeValue == 2)
            {
                float[] vec = mServiceManager.getOverlayFixedPosition(overlayId); 
                if(null == vec)
                {
                    position.setError();
                }
                else
                {
                   // Only the first three elements are used, as X, Y and Z.
                   position.X = vec[0];
                   position.Y = vec[1];
                   position.Z = vec[2];
                }             
            }
            else
            {
                position.setError();
            }
        }
        catch (RemoteException e)
        {
            Log.d(TAG , "getOverlayFixedPosition() e = " + e);
            position.setError();
        }
       
        return position;
    }

    public float getBlendOverlayAlpha()
    {
        // -1 lies outside the valid 0 to 1 alpha range and is returned when the overlay is
        // unavailable or the remote call fails.
        float alpha = -1.0f;
       
        if(!isOverlayAvailable())
            return alpha;

        try
        {
            alpha = mServiceManager.getBlendOverlayAlpha (overlayId);
        }
        catch (RemoteException e)
        {
            Log.d(TAG , "getBlendOverlayAlpha() e = " + e);
        }
       
        return alpha;
    }

    public VROverlayBlendColor getBlendOverlayColor()
    {
        VROverlayBlendColor blendColor = new VROverlayBlendColor();
       
        // Every failure path returns null rather than the flagged object, so callers must
        // null-check the result.
        if(!isOverlayAvailable())
        {
            blendColor.setError();
            return null;
        }

        try
        {
            float[] array = mServiceManager.getBlendOverlayColor (overlayId);
            
            // -1 in any channel is treated as the service reporting no colour.
            if(array == null || array[0] == -1 || array[1] == -1 || array[2] == -1)
            {
                blendColor.setError();
                return null;
            }
            
            blendColor.setRed(array[0]);
            blendColor.setGreen(array[1]);
            blendColor.setBlue(array[2]);
        }
        catch (RemoteException e)
        {
            Log.d(TAG , "getBlendOverlayColor() e = " + e);
            blendColor.setError();
            return null;
        }
        
        return blendColor;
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
            // Handed to the owning service together with this overlay's id, so the service knows
            // which overlay the content belongs to.
            return mService.sendViewBitmap(view , getOverlayId());
        }
    }
   
    @Override
    protected void onVROverlayResume()
    {
        // The parent's resume handling runs first; then the view root, if one exists, is re-added
        // so its content is drawn again.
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
        // Pause, destroy and teardown all detach the view root after the parent's handling, so a
        // paused overlay no longer holds its view.
        super.onVROverlayPause();
       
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
        if (mOverlayViewRoot != null)
        {
            removeOverlayView(mOverlayViewRoot);
        }
    }
}
