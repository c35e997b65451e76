/*
 * Base class that links a VR overlay, an Android view tree shown in a hidden window, to a remote
 * overlay service manager reached through binder calls that can throw RemoteException. The
 * constructor puts a FrameLayout root into the window manager and registers the service's event
 * callback. genOverlay or regenOverlay then obtains the overlay id that every remote setter needs,
 * and pausing sets it back to -1. Before each draw, a pre-draw listener hands the root to
 * sendOverlayView on the UI thread. Ray events map normalized points onto views and track a
 * current and previous hit view for hover and listener calls, and button events turn into clicks
 * or synthetic touches on the hit view.
 */
package com.htc.vr.sdk.overlay;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.htc.vr.sdk.VREventType;
import com.htc.vr.sdk.VRInputId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Instances are created only through a subclass, and the constructor requires all three of its
 * arguments.
 */
public abstract class VROverlay {
    public interface OnKeyboardEventListener {
        void onKey(int xMove, int yMove[]);
    }

    /**
     * Callbacks for a view registered through setOverlayOnRayEventListener; a listener that throws
     * from any of these is removed from the map by the dispatch loops.
     */
    public interface OnRayEventListener {
        void onRayClick(View view, VREventType eventType, VRInputId button);

        /**
         * nx and ny receive the overlay-space ray position fx and fy from onRayEvent, not
         * coordinates local to the view.
         */
        void onRayHover(View view, float nx, float ny);

        /**
         * Called on every ray event while the ray is over the view, not only when it first
         * arrives, and each time followed by onRayHover.
         */
        void onRayIn(View view);

        /**
         * Called on the first ray event after the ray has left the view, because mPreHitView is
         * replaced on the next event.
         */
        void onRayOut(View view);
    }

    public static final int DEFAULT_ID_DASHBOARD = 0;

    public static final int MODE_TYPE_CONTROLLER = 3; // This pointer use VR controller.
    public static final int MODE_TYPE_GAZE = 2; // This pointer use gaze the center of the eye to trigger
                                                // event.
    public static final int MODE_TYPE_SYSTEMDEFAULT = 1; // This pointer use system default pointer.

    public static final int TRIGGER_TYPE_BUTTON = 2; // Only button to trigger event.
    public static final int TRIGGER_TYPE_TIMEOUT = 1; // Only timeout to trigger event.
    public static final int TRIGGER_TYPE_TIMEOUT_BUTTON = 3; // Timeout or button to trigger event.
    private final String TAG = "VROverlay";
    /**
     * -1 means no overlay id is held; isOverlayAvailable tests for it, and every remote setter
     * returns OverlayUnavailable while it stands.
     */
    protected int overlayId = -1;
    protected VROverlayParams params = null;

    protected IVROverlayServiceManager mServiceManager = null;
    protected ViewGroup mOverlayViewRoot = null;
    protected View mOverlayView = null;

    /**
     * Buttons that may click a view; onDefaultTriggerIdChanged only ORs more bits in, and
     * mUserSetTriggerIdFlags replaces this set whenever it is non-zero.
     */
    protected int mDefaultTriggerIdFlags = VRInputId.DefaultFlag;
    protected int mUserSetTriggerIdFlags = 0;

    /**
     * Last keyboard hit point as fractions of the hit view's measured size, x from its left edge
     * and y up from its bottom edge; -1 means none recorded, which makes the hash-code
     * onButtonEvent skip its synthetic touch.
     */
    protected float mKeyboardViewX = -1.0f;
    protected float mKeyboardViewY = -1.0f;

    protected float mViewX = -1.0f;
    protected float mViewY = -1.0f;
    protected float mRayX = -1.0f;
    protected float mRayY = -1.0f;
    protected boolean mShown = false;
    /**
     * Last size the service accepted, written only when setOverlayWidth or setOverlayHeight gets
     * VROverlayError.None, and -1 until then.
     */
    protected float mWidthRatio = -1;
    protected float mHeightRatio = -1;

    /**
     * View under the ray after the latest onRayEvent, and the one it replaced; the two-argument
     * onButtonEvent acts on mHitView.
     */
    protected View mHitView = null;
    protected View mPreHitView = null;
    /**
     * Looked up by hash code in the three-argument onButtonEvent.
     */
    protected HashMap<Integer, View> mHitViewMap = new HashMap<Integer, View>();
    /**
     * One listener per view, since a second put for the same view replaces the first; entries are
     * removed when their listener throws, and the map is cleared in onDestroy.
     */
    protected HashMap<View, OnRayEventListener> overlayOnRayEventListenerMap = new HashMap<View, OnRayEventListener>();
    protected HashMap<View, OnKeyboardEventListener> overlayOnKeyboardEventListenerMap = new HashMap<View, OnKeyboardEventListener>();

    /**
     * Used as the Android Context for the root view and the window manager, and as the UI-thread
     * runner for window and draw steps.
     */
    protected VROverlayService mService = null;

    /**
     * Attached to the overlay view's tree by addOverlayView and detached by removeOverlayView.
     */
    ViewTreeObserver.OnPreDrawListener mOverlayPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {

        @Override
        public boolean onPreDraw()
        {
            // Returning false cancels the current draw pass, so a destroyed service sends nothing
            // while the listener is still attached.
            if (mService.isDestroyed()) {
                return false;
            }

            mService.runOnUiThreadSync(new Runnable() {
                @Override
                public void run()
                {
                    // Nothing is sent unless the owning VR activity is resumed; the draw itself
                    // still goes ahead because true is returned below.
                    if (mService.vrActivityStatus != VRActivityStatus.ON_RESUME) {
                        return;
                    }

                    if (mOverlayViewRoot != null) {
                        // A null result is only logged, while a non-null error with hasErrors is
                        // passed to onPreDrawError; an error without errors is ignored.
                        VROverlayError error = sendOverlayView(mOverlayViewRoot);
                        if (error == null) {
                            Log.d(TAG, "onPreDraw() error = null, Could not read bitmap blob?");
                        } else if (error.hasErrors()) {
                            mService.onPreDrawError(error);
                        }
                    }
                }
            });

            return true;
        }
    };

    /**
     * Each null argument throws NullPointerException before any field is set. The root FrameLayout
     * is created, added to the window manager and the event callback registered here, so all three
     * exist before any overlay id is generated.
     */
    protected VROverlay(IVROverlayServiceManager serviceManager, VROverlayService service, VROverlayParams params) {

        Log.d(TAG, "VROverlay()");

        if (serviceManager == null) {
            Log.d(TAG, "VROverlay() IVROverlayServiceManager is null");
            throw (new NullPointerException("IVROverlayServiceManager is null"));
        }

        if (service == null) {
            Log.d(TAG, "VROverlay() VROverlayService is null");
            throw (new NullPointerException("VROverlayService is null"));
        }

        if (params == null) {
            Log.d(TAG, "VROverlay() VROverlayParams is null");
            throw (new NullPointerException("VROverlayParams is null"));
        }

        mServiceManager = serviceManager;
        mService = service;
        this.params = params;

        mOverlayViewRoot = new FrameLayout(mService);

        addWindowManagerView(mOverlayViewRoot);

        // The boolean result is ignored, so a failed registration shows only in the log.
        registerEventCallback();
    }

    /**
     * Registers under the service's name and returns false only when the binder call throws
     * RemoteException.
     */
    private boolean registerEventCallback()
    {
        boolean bResult = false;

        try {
            mServiceManager.registerEventCallback(mService.mServiceName, mService.mOverlayEventCallback);
            bResult = true;
        } catch (RemoteException e) {
            Log.d(TAG, "registerEventCallback e = " + e);
        }

        return bResult;
    }

    /**
     * Runs on the UI thread; a failure from removeViewImmediate, such as for a view that is not
     * attached, is logged and swallowed.
     */
    private void removeWindowManagerView(final View oldView)
    {
        if (mService != null && oldView != null) {
            mService.runOnUiThreadSync(new Runnable() {
                @Override
                public void run()
                {
                    WindowManager windowManager = (WindowManager) mService.getSystemService(Context.WINDOW_SERVICE);
                    Log.d(TAG, "removeWindowManagerView() oldView = " + oldView);
                    Log.d(TAG, "removeWindowManagerView() oldView.getWindowToken() = " + oldView.getWindowToken());
                    try {
                        windowManager.removeViewImmediate(oldView);
                    } catch (Exception e) {
                        Log.d(TAG, "removeWindowManagerView() e = " + e);
                    }
                }
            });
        }
    }

    /**
     * Unregisters by the service's name and returns false only when the binder call throws
     * RemoteException.
     */
    private boolean unregisterEventCallback()
    {
        boolean bResult = false;

        try {
            mServiceManager.unRegisterEventCallback(mService.mServiceName);
            bResult = true;
        } catch (RemoteException e) {
            Log.d(TAG, "unregisterEventCallback e = " + e);
        }

        return bResult;
    }

    /**
     * Removing before adding keeps the listener from being attached twice when this is called
     * again for the same view; a tree observer that is no longer alive is left alone.
     */
    void addOverlayView(View overlayView)
    {
        Log.d(TAG, "addOverlayView() mService.mServiceName = " + mService.mServiceName);
        ViewTreeObserver vto = overlayView.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.removeOnPreDrawListener(mOverlayPreDrawListener);
            vto.addOnPreDrawListener(mOverlayPreDrawListener);
        }
    }

    /**
     * Adds the view as a transparent toast-type window that can neither take focus nor receive
     * touches, so input reaches it only through the ray and button methods here. The view is set
     * GONE before it is added.
     */
    void addWindowManagerView(final View view)
    {
        if (mService == null || view == null) {
            return;
        }

        Log.d(TAG, "addWindowManagerView() mService.mServiceName = " + mService.mServiceName);
        mService.runOnUiThreadSync(new Runnable() {
            @Override
            public void run()
            {
                WindowManager windowManager = (WindowManager) mService.getSystemService(Context.WINDOW_SERVICE);
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_TOAST,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, PixelFormat.TRANSPARENT);
                lp.verticalMargin = -10.0f;
                lp.gravity = Gravity.TOP;

                view.setVisibility(View.GONE);
                // If addView throws, the same layout params are applied with updateViewLayout
                // instead; a failure there is only logged.
                try {
                    windowManager.addView(view, lp);
                } catch (Exception e) {
                    Log.d(TAG, "windowManager.addView() e = " + e);
                    try {
                        windowManager.updateViewLayout(view, lp);
                    } catch (Exception e1) {
                        Log.d(TAG, "windowManager.updateViewLayout() e = " + e1);
                    }
                }
            }
        });
    }

    /**
     * Asks the service to delete the overlay; overlayId is left unchanged, and a RemoteException
     * leaves the result at OverlayUnavailable.
     */
    protected VROverlayError delOverlay()
    {
        VROverlayError error = VROverlayError.OverlayUnavailable;
        if (!isOverlayAvailable()) {
            return error;
        }

        try {
            error = mServiceManager.delOverlay(overlayId);
        } catch (RemoteException e) {
            Log.d(TAG, "delOverlay() e = " + e);
        }

        return error;
    }

    /**
     * Clears overlayId first so any failure leaves the overlay unavailable. Returns true whenever
     * the remote call does not throw, whatever id comes back, so isOverlayAvailable is what shows
     * whether an id was received.
     */
    protected boolean genOverlay()
    {
        overlayId = -1;

        if (mServiceManager == null) {
            return false;
        }

        try {
            // E.g. a params type of TYPE_PERMISSINOVERLAY is requested as
            // TYPE_SYSTEMDIALOGOVERLAY, while the type stored in params stays the same, so
            // isDashboardTab and the keyboard check in isViewHit still see the original.
            int type = params.getVROverlayType().getType();
            // Some overlay types are created as another type on the service side.
            if (type == VROverlayType.TYPE_STRESSTESTOVERLAY) {
                type = VROverlayType.TYPE_CUSTOMIZEOVERLAY;
            }

            if (type == VROverlayType.TYPE_PERMISSINOVERLAY) {
                type = VROverlayType.TYPE_SYSTEMDIALOGOVERLAY;
            }

            if (type == VROverlayType.TYPE_BINARYCOMPATIBILITY) {
                type = VROverlayType.TYPE_CUSTOMIZEOVERLAY;
            }

            overlayId = mServiceManager.genOverlayWithName(mService.mServiceName, type);
        } catch (RemoteException e) {
            Log.d(TAG, "genOverlay() e = " + e);
            return false;
        }

        Log.d(TAG, "genOverlay() overlayId =  " + overlayId);

        return true;
    }

    /**
     * Walks the tree depth-first in child order; a view that is not a ViewGroup yields a
     * one-element list, and a ViewGroup with no children yields an empty list.
     */
    protected ArrayList<View> getAllChildren(View v)
    {
        if (!(v instanceof ViewGroup)) {
            ArrayList<View> viewArrayList = new ArrayList<View>();
            viewArrayList.add(v);

            return viewArrayList;
        }

        ArrayList<View> result = new ArrayList<View>();

        ViewGroup vg = (ViewGroup) v;
        for (int i = 0; i < vg.getChildCount(); i++) {

            View child = vg.getChildAt(i);

            ArrayList<View> viewArrayList = new ArrayList<View>();
            viewArrayList.add(v);
            viewArrayList.addAll(getAllChildren(child));

            result.addAll(viewArrayList);
        }
        return result;
    }

    /**
     * Returns the first clickable view in getAllChildren order whose bounds contain the point, or
     * null; x and y are overlay pixels with y measured up from the bottom, as built in onRayEvent.
     */
    protected View getHitView(float x, float y)
    {
        if (mOverlayView == null) {
            return null;
        }

        View result = null;
        ArrayList<View> list = getAllChildren(mOverlayView);
        for (View view : list) {
            if (!view.isClickable()) {
                continue;
            }

            if (isViewHit(view, x, y)) {
                result = view;
                break;
            }
        }

        return result;
    }

    protected int getOverlayId()
    {
        return overlayId;
    }

    protected View getOverlayView()
    {
        return mOverlayView;
    }

    protected VROverlayParams getParams()
    {
        return params;
    }

    /**
     * Sums getLeft up the parent chain, stopping at a view whose parent is the root view or null,
     * so the result is relative to the root view. E.g. a button at left 10 inside a layout at left
     * 40 under the root gives 50.
     */
    protected int getRelativeLeft(View myView)
    {
        if (myView.getParent() == null || myView.getParent() == myView.getRootView()) {
            return myView.getLeft();
        } else {
            return myView.getLeft() + getRelativeLeft((View) myView.getParent());
        }
    }

    /**
     * Same walk as getRelativeLeft, for top offsets measured downward from the root's top.
     */
    protected int getRelativeTop(View myView)
    {
        if (myView.getParent() == null || myView.getParent() == myView.getRootView()) {
            return myView.getTop();
        } else {
            return myView.getTop() + getRelativeTop((View) myView.getParent());
        }
    }

    protected boolean isDashboardTab()
    {
        return params != null && params.getVROverlayType().getType() == VROverlayType.TYPE_DASHBOARD_TAB;
    }

    /**
     * Needs both a manager and an id other than -1.
     */
    protected boolean isOverlayAvailable()
    {
        return mServiceManager != null && overlayId != -1;
    }

    /**
     * Returns false without a remote call when the overlay is unavailable, and also when the call
     * throws.
     */
    public boolean isOverlayShow()
    {
        boolean isShow = false;

        if (!isOverlayAvailable()) {
            return isShow;
        }

        try {
            isShow = mServiceManager.isOverlayShow(overlayId);
        } catch (RemoteException e) {
            Log.d(TAG, "isOverlayShow() e = " + e);
        }

        return isShow;
    }

    /**
     * Tests the point against the view's rectangle in the overlay's bottom-up coordinates; all
     * four comparisons are strict, so a point exactly on a border misses.
     */
    protected boolean isViewHit(View view, float x, float y)
    {
        boolean bResult = false;
        if (mOverlayView == null) {
            return bResult;
        }
        // Left edge, and bottom edge measured from the overlay's bottom.
        int left = getRelativeLeft(view);
        // E.g. overlay height 1000, view top 100 and view height 50 give a bottom edge of 850 here
        // and a top edge of 900 below.
        int top = mOverlayView.getMeasuredHeight() - getRelativeTop(view) - view.getHeight();

        // Check if dash board.
        if (mService.getDashboardServiceCallback() != null && isDashboardTab()) {
            // For a dashboard tab the service-held overlay origin must be known, and either value
            // still at -1 means no hit.
            if (mService.overlayLeft == -1) {
                return bResult;
            }
            if (mService.overlayBottom == -1) {
                return bResult;
            }

            // Get position of real.
            left += mService.overlayLeft;
            top += mService.overlayBottom;
        }

        // Right edge and top edge in the same coordinates.
        int right = left + view.getWidth();
        int buttom = top + view.getHeight();

        // E.g. with left 100, right 300, bottom 850 and top 900, the point (150, 875) hits and
        // (100, 875) does not.
        if (x > left && x < right && y > top && y < buttom) {
            bResult = true;

            // Check if overlay is keyboard.
            if (params != null) {
                VROverlayType vROverlayType = params.getVROverlayType();
                // Only keyboards record where the hit landed. The ratios are read back by the
                // hash-code onButtonEvent. E.g. left 100, measured width 200 and x 150 give 0.25.
                if (vROverlayType.getType() == VROverlayType.TYPE_KEYBOARDOVERLAY) {
                    // Hit point as a ratio of the view's size.
                    mKeyboardViewX = (x - left) / view.getMeasuredWidth();
                    mKeyboardViewY = (y - top) / view.getMeasuredHeight();
                }
            }
        }

        return bResult;
    }

    /**
     * Acts on mHitView as left by the latest onRayEvent. Only a ButtonUnpressed event whose button
     * is in the active flag set clicks the view; an exception from the click is logged and the
     * listeners are still told.
     */
    protected void onButtonEvent(VREventType eventType, VRInputId button)
    {
        View hitView = mHitView;

        // Prefer the user-set trigger flags over the default ones.
        int flag = mDefaultTriggerIdFlags;
        if (mUserSetTriggerIdFlags != 0) {
            flag = mUserSetTriggerIdFlags;
        }

        if (hitView != null) {
            try {

                // Check if flag is setting.
                if (VRInputId.containInputIdFlag(flag, button)) {

                    switch (eventType) {
                        case ButtonUnpressed:
                            hitView.performClick();
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, "onButtonEvent() e = " + e);
            }

            // Handler all hook up listener.
            Iterator<Map.Entry<View, OnRayEventListener>> itOverlayOnRayEventListenerMap = overlayOnRayEventListenerMap.entrySet().iterator();
            while (itOverlayOnRayEventListenerMap.hasNext()) {

                Map.Entry<View, OnRayEventListener> entry = itOverlayOnRayEventListenerMap.next();

                View view = entry.getKey();
                if (view == hitView) {
                    OnRayEventListener onRayEventListener = entry.getValue();
                    if (onRayEventListener != null) {
                        try {
                            onRayEventListener.onRayClick(view, eventType, button);
                        } catch (Exception e) {
                            itOverlayOnRayEventListenerMap.remove();
                            Log.d(TAG, "onButtonEvent() e = " + e);
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds the button's bit to the default set; nothing here removes a bit, so earlier defaults
     * stay active.
     */
    protected void onDefaultTriggerIdChanged(VRInputId button)
    {
        Log.d(TAG, "onDefaultTriggerIdChanged inputId = " + button);
        mDefaultTriggerIdFlags |= VRInputId.getInputIdFlag(button);
    }

    /**
     * Unregisters from the service first, then drops ray listeners and takes the root window away
     * on the UI thread.
     */
    protected void onDestroy()
    {
        unregisterEventCallback();
        overlayOnRayEventListenerMap.clear();
        removeWindowManagerView(mOverlayViewRoot);
    }

    /**
     * x and y are fractions of the overlay and are scaled to overlay pixels; an event_overlayId of
     * -1 is accepted by every overlay, while any other must match this one's id. E.g. measured
     * width 800 and x 0.5 give fx 400.
     */
    protected void onRayEvent(int event_overlayId, float x, float y, int rayType)
    {
        if (event_overlayId != -1) {
            int overlayId = getOverlayId();
            if (overlayId != event_overlayId) {
                return;
            }
        }

        if (mOverlayView == null) {
            return;
        }

        float fx = mOverlayView.getMeasuredWidth() * x;
        float fy = mOverlayView.getMeasuredHeight() * y;

        // Check if dash board.
        if (mService.getDashboardServiceCallback() != null && isDashboardTab()) {
            if (mService.dashboardHeight != -1) {
                if (mService.dashboardWidth != -1) {
                    fx = mService.dashboardWidth * x;
                    fy = mService.dashboardHeight * y;
                }
            }
        }

        // Kept so this call can send hover exit and onRayOut to the view the ray has just left.
        mPreHitView = mHitView;

        mHitView = getHitView(fx, fy);
        if (mHitView != null) {
            // Hit point relative to the hit view, lx from its left edge and ly up from its bottom
            // edge. E.g. a view at left 100 and fx 150 give lx 50.
            float lx, ly;
            lx = getRelativeLeft(mHitView);
            ly = mOverlayView.getMeasuredHeight() - getRelativeTop(mHitView) - mHitView.getHeight();
            lx = fx - lx;
            ly = fy - ly;

            // On a change of view, and only when the new view is not already hovered, it is made
            // focusable, focused, hovered and sent HOVER_ENTER, while the old one is made
            // unfocusable, unhovered and sent HOVER_EXIT at -1, -1.
            if (mHitView != mPreHitView) {

                if (!mHitView.isHovered()) {
                    mHitView.setFocusable(true);
                    mHitView.setFocusableInTouchMode(true);
                    mHitView.requestFocus();
                    mHitView.setHovered(true);

                    MotionEvent motionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                            MotionEvent.ACTION_HOVER_ENTER, lx, ly, 0);
                    motionEvent.setSource(InputDevice.SOURCE_MOUSE);
                    mHitView.dispatchGenericMotionEvent(motionEvent);

                    if (mPreHitView != null) {
                        mPreHitView.setFocusable(false);
                        mPreHitView.setFocusableInTouchMode(false);
                        mPreHitView.requestFocus();
                        mPreHitView.setHovered(false);

                        motionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_HOVER_EXIT, -1f, -1f, 0);
                        motionEvent.setSource(InputDevice.SOURCE_MOUSE);
                        mPreHitView.dispatchGenericMotionEvent(motionEvent);
                    }
                }

            } else {

                // Same view as the last event, so it only gets HOVER_MOVE at the local point.
                MotionEvent motionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_HOVER_MOVE,
                        lx, ly, 0);
                motionEvent.setSource(InputDevice.SOURCE_MOUSE);
                mHitView.dispatchGenericMotionEvent(motionEvent);
            }
        } else {
            // Nothing is hit, so the view the ray left, if any, is unhovered and sent HOVER_EXIT.
            if (mPreHitView != null) {
                mPreHitView.setFocusable(false);
                mPreHitView.setFocusableInTouchMode(false);
                mPreHitView.requestFocus();
                mPreHitView.setHovered(false);
                MotionEvent motionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_HOVER_EXIT,
                        -1, -1, 0);
                motionEvent.setSource(InputDevice.SOURCE_MOUSE);
                mPreHitView.dispatchGenericMotionEvent(motionEvent);
            }
        }

        // Handler all hook up listener.
        Iterator<Map.Entry<View, OnRayEventListener>> itOverlayOnRayEventListenerMap = overlayOnRayEventListenerMap.entrySet().iterator();
        // The hit view's listener gets onRayIn and onRayHover on every call, and the previous
        // view's listener gets onRayOut only when that view is no longer hit; a listener that
        // throws is removed.
        while (itOverlayOnRayEventListenerMap.hasNext()) {

            Map.Entry<View, OnRayEventListener> entry = itOverlayOnRayEventListenerMap.next();

            View view = entry.getKey();
            OnRayEventListener onRayEventListener = entry.getValue();

            if (onRayEventListener != null) {
                try {
                    if (view == mHitView) {

                        onRayEventListener.onRayIn(view);
                        onRayEventListener.onRayHover(view, fx, fy);
                    } else if (view == mPreHitView) {
                        onRayEventListener.onRayOut(view);
                    }
                } catch (Exception e) {
                    itOverlayOnRayEventListenerMap.remove();
                    Log.d(TAG, "onRayEvent() e = " + e);
                }
            }
        }
    }

    protected void onVROverlayDestroy()
    {

    }

    /**
     * Drops the id so isOverlayAvailable turns false; no remote delete is made here, and
     * genOverlay or regenOverlay must run before the remote setters work again.
     */
    protected void onVROverlayPause()
    {
        Log.d(TAG, "onVROverlayPause set overlayId = -1");
        overlayId = -1;
    }

    protected void onVROverlayResume()
    {

    }

    /**
     * Like genOverlay, but asks the service to rebuild from oldOverlayId and passes the params
     * type without genOverlay's remapping; overlayId stays -1 on failure.
     */
    protected boolean regenOverlay(int oldOverlayId)
    {
        overlayId = -1;

        if (mServiceManager == null) {
            return false;
        }

        try {
            overlayId = mServiceManager.regenOverlay(oldOverlayId, params.getVROverlayType().getType());
        } catch (RemoteException e) {
            Log.d(TAG, "regenOverlay() e = " + e);
            return false;
        }

        Log.d(TAG, "regenOverlay() overlayId =  " + overlayId);

        return true;
    }

    /**
     * Detaches the pre-draw listener so sendOverlayView stops being called for this tree.
     */
    void removeOverlayView(View overlayView)
    {
        Log.d(TAG, "removeOverlayView() mService.mServiceName = " + mService.mServiceName);
        ViewTreeObserver vto = overlayView.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.removeOnPreDrawListener(mOverlayPreDrawListener);
        }
    }

    /**
     * Called from the pre-draw listener with the root view; here it sends nothing and reports
     * VROverlayError.None, so the listener neither logs nor raises an error.
     */
    protected VROverlayError sendOverlayView(View overlayView)
    {
        return VROverlayError.None;
    }

    /**
     * Same pattern as setOverlayWidth and setOverlaySize: OverlayUnavailable without an id or on
     * RemoteException, otherwise the service's result.
     */
    public VROverlayError setOverlayHeight(float height)
    {
        VROverlayError error = VROverlayError.OverlayUnavailable;
        if (!isOverlayAvailable()) {
            return error;
        }

        try {
            error = mServiceManager.setOverlayHeight(overlayId, height);
        } catch (RemoteException e) {
            Log.d(TAG, "setOverlayHeight() e = " + e);
        }

        // The local ratio follows only a successful remote change, so it never holds a value the
        // service rejected.
        if (error == VROverlayError.None) {
            mHeightRatio = height;
        }

        return error;
    }

    /**
     * Replaces any listener already set for the view; a null listener is stored as given.
     */
    public void setOverlayOnKeyboardEventListener(View view, OnKeyboardEventListener onKeyboardEventListener)
    {
        overlayOnKeyboardEventListenerMap.put(view, onKeyboardEventListener);
    }

    /**
     * Replaces any listener already set for the view; ray dispatch skips null listeners.
     */
    void setOverlayOnRayEventListener(View view, OnRayEventListener onRayEventListener)
    {
        overlayOnRayEventListenerMap.put(view, onRayEventListener);
    }

    public VROverlayError setOverlaySize(float size)
    {
        VROverlayError error = VROverlayError.OverlayUnavailable;

        if (!isOverlayAvailable()) {
            return error;
        }

        try {
            error = mServiceManager.setOverlaySize(overlayId, size);
        } catch (RemoteException e) {
            Log.d(TAG, "setShadowAlpha() e = " + e);
        }

        return error;
    }

    /**
     * Sets the view that hit tests and coordinate math run against; with null, onRayEvent and
     * getHitView do nothing.
     */
    protected void setOverlayView(View view)
    {
        mOverlayView = view;
    }

    public VROverlayError setOverlayWidth(float width)
    {
        VROverlayError error = VROverlayError.OverlayUnavailable;
        if (!isOverlayAvailable()) {
            return error;
        }

        try {
            error = mServiceManager.setOverlayWidth(overlayId, width);
        } catch (RemoteException e) {
            Log.d(TAG, "setOverlayWidth() e = " + e);
        }

        if (error == VROverlayError.None) {
            mWidthRatio = width;
        }

        return error;
    }

    protected void setParams(VROverlayParams params)
    {
        this.params = params;
    }

    /**
     * Resolves the target from mHitViewMap instead of mHitView, and an unknown hash code does
     * nothing at all, listeners included. With a recorded keyboard point, a press becomes a
     * synthetic ACTION_DOWN and a release an ACTION_UP followed by performClick.
     */
    protected void onButtonEvent(VREventType eventType, VRInputId button, int hitViewHashCode)
    {
        View view = mHitViewMap.get(hitViewHashCode);

        // Prefer the user-set trigger flags over the default ones.
        int flag = mDefaultTriggerIdFlags;
        if (mUserSetTriggerIdFlags != 0) {
            flag = mUserSetTriggerIdFlags;
        }

        if (view != null) {
            try {

                // Check if flag is setting.
                if (VRInputId.containInputIdFlag(flag, button)) {

                    switch (eventType) {
                        case ButtonUnpressed:

                            // Ratios left at -1 skip the synthetic touch, and the release only
                            // clicks.
                            if (mKeyboardViewX != -1 && mKeyboardViewY != -1) {
                                long time = SystemClock.uptimeMillis();
                                int actionType = MotionEvent.ACTION_UP;
                                float touchX = view.getMeasuredWidth() * mKeyboardViewX;
                                // The ratio is measured up from the bottom while touch coordinates
                                // run down from the top, hence 1 minus it. E.g. measured height 80
                                // and ratio 0.25 give touchY 60.
                                float touchY = view.getMeasuredHeight() * (1 - mKeyboardViewY);

                                MotionEvent motionEvent = MotionEvent.obtain(time, time, actionType, touchX, touchY, 0);
                                motionEvent.setSource(InputDevice.SOURCE_MOUSE);
                                view.dispatchTouchEvent(motionEvent);
                            }

                            view.performClick();

                            break;
                        case ButtonPressed:
                            // A press dispatches only the touch down and never clicks.
                            if (mKeyboardViewX != -1 && mKeyboardViewY != -1) {
                                long time = SystemClock.uptimeMillis();
                                int actionType = MotionEvent.ACTION_DOWN;
                                float touchX = view.getMeasuredWidth() * mKeyboardViewX;
                                float touchY = view.getMeasuredHeight() * (1 - mKeyboardViewY);

                                MotionEvent motionEvent = MotionEvent.obtain(time, time, actionType, touchX, touchY, 0);
                                motionEvent.setSource(InputDevice.SOURCE_MOUSE);
                                view.dispatchTouchEvent(motionEvent);
                            }
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, "onButtonEvent() e = " + e);
            }

            // Handler all hook up listener.
            Iterator<Map.Entry<View, OnRayEventListener>> itOverlayOnRayEventListenerMap = overlayOnRayEventListenerMap.entrySet().iterator();
            while (itOverlayOnRayEventListenerMap.hasNext()) {

                Map.Entry<View, OnRayEventListener> entry = itOverlayOnRayEventListenerMap.next();

                View viewTemp = entry.getKey();
                if (viewTemp == view) {
                    OnRayEventListener onRayEventListener = entry.getValue();
                    if (onRayEventListener != null) {
                        try {
                            onRayEventListener.onRayClick(view, eventType, button);
                        } catch (Exception e) {
                            itOverlayOnRayEventListenerMap.remove();
                            Log.d(TAG, "onButtonEvent() e = " + e);
                        }
                    }
                }
            }
        }
    }
}
