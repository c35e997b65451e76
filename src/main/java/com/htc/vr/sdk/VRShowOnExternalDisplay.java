/*
 * Mirrors rendered output onto a secondary presentation display by putting a new SurfaceView
 * inside a VRPresentation on that display and handing the view's surface to native code through
 * nativeVirtualDisplayAdd each time its size changes. show(true, type) builds the view and the
 * presentation; show(false), a missing display or a failed native add all go through clear() to
 * dismiss it. showBlank keeps a second, independent presentation with no content view, which
 * clear() never touches. Each show path first calls findExternalDisplay, so the target display is
 * rescanned on every call, and mExternalDisplay is shared by both paths.
 */
package com.htc.vr.sdk;

import android.app.Presentation;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

//##############################################################################
//# Class Name:     Class VRShowOnExternalDisplay
//# Description:
//#     Class for showing an eye buffer on external display.
//#     If there is no external display exist, the surface of
//#     eye buffer would not be attached anywhere.
//##############################################################################
public class VRShowOnExternalDisplay
{
    private final String TAG = "VRShowOnExternalDisplay";

    private Context                 mContext;
    private VRPresentation          mPresentation;
    private VRPresentation          mBlankPresentation;
    /**
     * Records the argument of the last show call, not whether a presentation is actually up; it
     * stays true when no display was found.
     */
    private boolean                 mShowing = false;
    private Display                 mExternalDisplay;
    private SurfaceView             mSurfaceView;

    public VRShowOnExternalDisplay(Context context)
    {
        mContext = context;
        mPresentation = null;
        mExternalDisplay = null;
        mSurfaceView = null;
        mShowing = false;
        mBlankPresentation = null;
    }

    public boolean isShow()
    {
        return mShowing;
    }

    public void show(boolean showing)
    {
        // Defaults to the distorted mono mirror type, which the surface callback passes to
        // nativeVirtualDisplayAdd.
        show(showing, VRPlatform.MIRROR_SCREEN_DISTORTED_MONO);
    }

    public void showBlank(boolean showing)
    {
        // A second show request while a blank presentation exists only logs, so at most one blank
        // presentation is up per instance.
        if(showing){
            if(mBlankPresentation != null) {
                Log.d(TAG, "Blank presentation already show");
                return;
            }
            findExternalDisplay();
            if (mExternalDisplay != null) {
                // The null view gives a presentation with no mirrored content.
                mBlankPresentation = new VRPresentation(mContext, mExternalDisplay, null);
                try {
                    mBlankPresentation.show();
                    Log.d(TAG, "Blank presentation show");
                } catch (WindowManager.InvalidDisplayException ex) {
                    Log.d(TAG, "Fail to blank presentation show");
                    // Resetting the field lets a later call retry instead of hitting the
                    // already-shown early return.
                    mBlankPresentation = null;
                }
            }
        }else{
            // Hiding when nothing is shown does nothing but log.
            if(mBlankPresentation != null) {
                mBlankPresentation.dismiss();
                mBlankPresentation = null;
            }
            Log.d(TAG, "Stop showing blank on external display");
        }
    }

    public void show(boolean showing, int mirror_screen_type)
    {
        mShowing = showing;

        if (mShowing)
        {
            Log.d(TAG, "Start showing on external display");
            // A fresh SurfaceView is made on every show(true); the callback below captures
            // mirror_screen_type for all later size changes.
            mSurfaceView = new SurfaceView(mContext);
            mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback()
            {
                // Holds the id returned by the last nativeVirtualDisplayAdd; 0 means nothing has
                // been added yet.
                int index = 0;
                @Override
                public void surfaceCreated(SurfaceHolder holder)
                {

                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
                {
                    // Every size change replaces the display added before. A non-positive index
                    // means the native add failed, so the presentation is torn down.
                    if(index >0){
                        VRPlatform.nativeVirtualDisplayRemove(index);
                    }
                    index = VRPlatform.nativeVirtualDisplayAdd(holder.getSurface(), mirror_screen_type);
                    if(index <= 0) {
                        // Runs on the callback's thread while the presentation is still attached;
                        // the presentation is dismissed from inside its own surface callback.
                        clear();
                    }
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder)
                {
                    // Releases the last added virtual display when the surface goes away, for
                    // example after the presentation is dismissed.
                    if(index >0){
                        VRPlatform.nativeVirtualDisplayRemove(index);
                    }
                }
            });

            findExternalDisplay();
            if(mExternalDisplay != null)
            {
                // Any earlier presentation is dismissed first, so one instance keeps at most one
                // content presentation.
                if(mPresentation != null) {
                    mPresentation.dismiss();
                    mPresentation = null;
                }

                mPresentation = new VRPresentation(mContext, mExternalDisplay, mSurfaceView);
                try
                {
                    mPresentation.show();
                    Log.d(TAG, "Presentation show");
                } catch (WindowManager.InvalidDisplayException ex) {
                    // The failure is only logged; mPresentation stays set and is dismissed by a
                    // later clear().
                    Log.d(TAG, "Fail to presentation show");
                }
            }
            else
            {
                Log.d(TAG, "No external display exist.");
                // Drops any presentation left from an earlier call, since the display it used is
                // gone.
                clear();
            }
        }
        else
        {
            Log.d(TAG, "Stop showing on external display");
            clear();
        }
    }

    /**
     * Tears down only the content presentation and its view; the blank presentation is left as it
     * is.
     */
    private void clear()
    {
        if (null != mPresentation)
        {
            mPresentation.dismiss();
            mPresentation = null;
        }
        if(mSurfaceView != null)
        {
            mSurfaceView = null;
        }
    }

    /**
     * Only presentation-category displays count, and names containing "Overlay" or "HDMI" are
     * skipped. The last display that passes wins; mExternalDisplay is null when none passes.
     */
    private void findExternalDisplay()
    {
        // Reset first, so a scan with no passing display leaves null rather than a stale display
        // from an earlier call.
        setExternalDisplay(null);
        DisplayManager manager = (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);
        Display[] displays = manager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
        // Matching is a substring test, so a display named "HDMI Screen" or "Overlay #1" is
        // skipped.
        String[] exclude_display = {"Overlay", "HDMI"};
        if (displays.length > 0) {
            for (Display display : displays) {
                Log.d(TAG, "find presentation display: " + display.getName());
                boolean skip_display = false;

                for (String skip : exclude_display) {
                    if (display.getName().contains(skip))
                    {
                        skip_display = true;
                        break;
                    }
                }

                if (skip_display) {
                    Log.d(TAG, "skip display: " + display.getName());
                } else {
                    // There is no break, so each later passing display overwrites the earlier one.
                    setExternalDisplay(display);
                }
            }
        }
    }

    private void setExternalDisplay(Display display)
    {
        mExternalDisplay = display;
    }
}
