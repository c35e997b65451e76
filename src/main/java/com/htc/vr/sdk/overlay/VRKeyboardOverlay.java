package com.htc.vr.sdk.overlay;

import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.htc.vr.sdk.VREventType;
import com.htc.vr.sdk.VRInputId;

import java.util.Iterator;
import java.util.Map;

/**
 * Keyboard overlay. It turns controller ray hits into hover events and focus on the hit view. A
 * gaze pointer (id -1) presses the hovered key by dwelling on it.
 */
public class VRKeyboardOverlay extends VROverlay {

    private final String TAG = "VRKeyboardOverlay";
    private VRGaze mGaze = new VRGaze();

    /**
     * @hide
     */
    VRKeyboardOverlay(IVROverlayServiceManager serviceManager, VROverlayService service, VROverlayParams params) {
        super(serviceManager, service, params);

        mGaze.setInProgressListener(new VRGaze.InProgressListener() {
            @Override
            public void inProgress(int p) {
                sendGazePercentage(p);
            }
        });
        mGaze.setOnTriggerListener(new VRGaze.OnTriggerListener() {
            @Override
            public void onTrigger() {
                // Gaze dwell fires on the timer thread. The press is posted to the UI thread as a
                // trigger release with pointer id -1.
                mService.runOnUiThreadSync(new Runnable() {
                    @Override
                    public void run() {
                        onButtonEvent(VREventType.ButtonUnpressed, VRInputId.Trigger, -1);
                    }
                });
            }
        });
    }

    private void sendGazePercentage(int p) {
        // Progress updates are best effort; a remote failure is ignored.
        try {
            IVROverlayActivityCallback vrActivityCallback = this.mServiceManager.getActivityCallback();
            if (vrActivityCallback != null) vrActivityCallback.setGazePercentage(p);
        } catch (RemoteException e) {
        }
    }

    public VROverlayError hideOverlay() {
        VROverlayError err = VROverlayError.OverlayUnavailable;
        Log.d(TAG, "hideOverlay(id=" + getOverlayId() + ") Begin");

        if (!isOverlayAvailable()) {
            return err;
        }

        try {
            err = mServiceManager.hideOverlay(overlayId);
        } catch (RemoteException e) {
            Log.d(TAG, "hideOverlay(id=" + getOverlayId() + ") e = " + e);
        }

        // The local view is removed even if the remote hide failed.
        removeOverlayView(mOverlayViewRoot);

        Log.d(TAG, "hideOverlay(id=" + getOverlayId() + ") End");
        return err;
    }

    /**
     * Makes this {@link VROverlay} ready to die.
     * Release resources.
     *
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mGaze.isTimerStart()) mGaze.stopTimer();
        if (mOverlayViewRoot != null)
            removeOverlayView(mOverlayViewRoot);
    }

    /**
     * Controller ray event on a overlay.
     *
     * @param overlayId Overlay id the ray event is for, or -1 for any overlay.
     * @param xRatio x axis of hit position on the overlay. The value is 0.0f ~ 1.0f.
     * @param yRatio y axis of hit position on the overlay. The value is 0.0f ~ 1.0f.
     * @param pointerId A Controller id.
     */
    @Override
    protected void onRayEvent(int overlayId, float xRatio, float yRatio, int pointerId) {
        // Not correct overlay id
        if (overlayId != -1 && this.getOverlayId() != overlayId) {
            return;
        }

        // The overlay view is not ready
        if (this.mOverlayView == null) {
            return;
        }

        // Stay -1 until something sets them again.
        mKeyboardViewX = -1;
        mKeyboardViewY = -1;

        // Convert the hit ratios to pixel coordinates of the overlay view
        float x = this.mOverlayView.getMeasuredWidth() * xRatio;
        float y = this.mOverlayView.getMeasuredHeight() * yRatio;
        mPreHitView = mHitView;
        mHitView = getHitView(x, y);

        // The map holds only the latest pointer, so hitView is always the same view as mHitView.
        mHitViewMap.clear();
        mHitViewMap.put(pointerId, mHitView);

        View hitView = mHitViewMap.get(pointerId);

        if (hitView != null) {

            float left = getRelativeLeft(mHitView);
            // The vertical offset is measured from the overlay's bottom. With overlay height 400,
            // relative top 100 and view height 50, top is 250, and a hit at y 270 becomes 20 in
            // view coordinates.
            float top = this.mOverlayView.getMeasuredHeight() - getRelativeTop(mHitView) - mHitView.getHeight();

            x = x - left;
            y = y - top;

            MotionEvent motionEvent;

            if (mHitView != mPreHitView) {
                if (mPreHitView != null) {
                    // Previous view also can keep focus
                    mPreHitView.setFocusable(false);
                    mPreHitView.setFocusableInTouchMode(false);
                    mPreHitView.requestFocus();
                    mPreHitView.setHovered(false);
                    // Dispatch hover exit event to the PreHitView
                    motionEvent = MotionEvent.obtain(
                            SystemClock.uptimeMillis(),
                            SystemClock.uptimeMillis(),
                            MotionEvent.ACTION_HOVER_EXIT,
                            -1,
                            -1,
                            0);
                    motionEvent.setSource(InputDevice.SOURCE_MOUSE);
                    mPreHitView.dispatchGenericMotionEvent(motionEvent);
                    // Only the gaze pointer (id -1) drives the dwell timer. Leaving a view stops
                    // it and resets progress to 0.
                    if (pointerId == -1 && mGaze.isTimerStart()) mGaze.stopTimer();
                }
            }
            else {
                motionEvent = MotionEvent.obtain(
                        SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_HOVER_MOVE,
                        x,
                        y,
                        0);
                motionEvent.setSource(InputDevice.SOURCE_MOUSE);
                mHitView.dispatchGenericMotionEvent(motionEvent);
            }

            // isHovered gates entry handling, so enter, focus and gaze start happen once per view
            // rather than on every event.
            if (!mHitView.isHovered()) {
                // Hit view can keep focus
                mHitView.setFocusable(true);
                mHitView.setFocusableInTouchMode(true);
                mHitView.requestFocus();
                mHitView.setHovered(true);
                // Dispatch hover event to the hitView
                motionEvent = MotionEvent.obtain(
                    SystemClock.uptimeMillis(),
                    SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_HOVER_ENTER,
                    x,
                    y,
                    0);
                motionEvent.setSource(InputDevice.SOURCE_MOUSE);
                mHitView.dispatchGenericMotionEvent(motionEvent);
                // The isTimerStart check keeps a running dwell countdown from restarting while the
                // ray stays on the view.
                if (pointerId == -1 && !mGaze.isTimerStart()) mGaze.startTimer();
            }
        }
        else if (mPreHitView != null) {
            // Previous view also can keep focus
            mPreHitView.setFocusable(false);
            mPreHitView.setFocusableInTouchMode(false);
            mPreHitView.requestFocus();
            mPreHitView.setHovered(false);
            // Dispatch hover exit event to the PreHitView
            MotionEvent motionEvent = MotionEvent.obtain(
                    SystemClock.uptimeMillis(),
                    SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_HOVER_EXIT,
                    -1,
                    -1,
                    0);
            motionEvent.setSource(InputDevice.SOURCE_MOUSE);
            mPreHitView.dispatchGenericMotionEvent(motionEvent);
            if (pointerId == -1 && mGaze.isTimerStart()) mGaze.stopTimer();
        }

        // After a hit, x and y are local to the hit view; otherwise they are overlay pixels.
        // onRayIn is called on every event while the ray stays on a view, not only on entry.
        // Failing listeners are removed through the iterator, which keeps the loop valid while
        // removing.
        for (Iterator<Map.Entry<View, OnRayEventListener>> it = overlayOnRayEventListenerMap.entrySet().iterator(); it.hasNext();) {
            Map.Entry<View, OnRayEventListener> item = it.next();
            View view = item.getKey();
            OnRayEventListener listener = item.getValue();
            try {
                if (listener != null) {
                    if (view == mHitView) {
                        listener.onRayIn(view);
                        listener.onRayHover(view, x, y);
                    }
                    else if (view == mPreHitView) {
                        listener.onRayOut(view);
                    }
                }
            } catch (Exception e) {
                // remove the failing listener
                it.remove();
                Log.d(TAG, "onRayEvent() e = " + e);
            }
        }
    }

    /**
     * This is called when the {@link VROverlay} is being destroyed.
     */
    protected void onVROverlayDestroy() {
        super.onVROverlayDestroy();
        if (mOverlayViewRoot != null) {
            Log.d(TAG, "onVROverlayDestroy() mService.mServiceName = " + mService.mServiceName);
            removeOverlayView(mOverlayViewRoot);
        }
    }

    /**
     * This is called when the {@link VROverlay} is going to hide.
     */
    protected void onVROverlayPause() {
        super.onVROverlayPause();
        // Pause drops the root view and resume adds it back, so the view is attached only while
        // the overlay is shown.
        if (mOverlayViewRoot != null) {
            Log.d(TAG, "onVROverlayPause() mService.mServiceName = " + mService.mServiceName);
            removeOverlayView(mOverlayViewRoot);
        }
    }

    /**
     * This is called when the {@link VROverlay} is going to show.
     */
    protected void onVROverlayResume() {
        super.onVROverlayResume();
        if (mOverlayViewRoot != null) {
            Log.d(TAG, "onVROverlayResume() mService.mServiceName = " + mService.mServiceName);
            addOverlayView(mOverlayViewRoot);
        }
    }

    public VROverlayError sendKeyboardViewKeyCode(int keyCode, int[] mod) {
        // Failures are caught per listener, so one bad listener does not stop the rest; it is
        // removed for good.
        for (Iterator<Map.Entry<View, OnKeyboardEventListener>> it = overlayOnKeyboardEventListenerMap.entrySet().iterator(); it.hasNext();) {
            Map.Entry<View, OnKeyboardEventListener> item = it.next();
            OnKeyboardEventListener listener = item.getValue();

            try {
                if (listener != null) {
                    listener.onKey(keyCode, mod);
                }
            } catch (Exception e) {
                // remove the failing listener
                it.remove();
                Log.d(TAG, "sendKeyboardViewKeyCode() e = " + e);
            }
        }

        // Always None, even when a listener threw and was removed.
        return VROverlayError.None;
    }

    /**
     * Sends the bitmap of the given view for this overlay.
     *
     * @param view The view to be sent to VRActivity.
     *
     * @return VROverlayError.None if success, otherwise returns error code.
     *
     */
    @Override
    protected VROverlayError sendOverlayView(View view) {
        VROverlayError err = VROverlayError.OverlayUnavailable;

        if (mService == null)
            return err;

        return mService.sendViewBitmap(view, getOverlayId());
    }

    /**
     * Sets the absolute position of this overlay.
     *
     * @param position A translation matrix from origin point of the model to the world
     *
     * @return VROverlayError.None if success, otherwise returns error code.
     *
     */
    public VROverlayError setOverlayAbsolutePosition(double [] position) {
        // A RemoteException leaves OverlayUnavailable as the result.
        VROverlayError errs = VROverlayError.OverlayUnavailable;

        if (!isOverlayAvailable()) {
            return errs;
        }

        try {
            errs = mServiceManager.setOverlayAbsolutePosition(overlayId, position);
        } catch (RemoteException e) {
            Log.d(TAG, "setOverlayAbsolutePosition() e = " + e);
        }

        return errs;
    }

    /**
     * @hide
     */
    public VROverlayError showOverlay(final View overlayView) {
        VROverlayError err = VROverlayError.OverlayUnavailable;

        Log.d(TAG, "showOverlay(id=" + getOverlayId() + ") Begin");

        if (!isOverlayAvailable()) {
            return VROverlayError.OverlayUnavailable;
        }

        if (overlayView == null) {
            return VROverlayError.InvalidParameter;
        }

        Log.d(TAG, "showOverlay(id=" + getOverlayId() + ") mService.mServiceName = " + mService.mServiceName);

        // Stored before the UI-thread work, which reads mOverlayView.
        mOverlayView = overlayView;

        mService.runOnUiThreadSync(new Runnable() {
            @Override
            public void run() {

                // The root is emptied first so that it holds only the new keyboard view.
                mOverlayViewRoot.removeAllViews();

                // A View can have only one parent, and addView throws IllegalStateException while
                // it is still attached elsewhere.
                if (mOverlayView.getParent() != null) // This means the keyboard View still has parent
                {
                    ((ViewGroup) mOverlayView.getParent()).removeView(mOverlayView);
                }

                mOverlayViewRoot.addView(mOverlayView);
                addOverlayView(mOverlayViewRoot);
            }
        });

        try {
            // The remote show is requested only after the view is attached locally.
            err = mServiceManager.showOverlay(overlayId);
        } catch (RemoteException e) {
            Log.d(TAG, "showOverlay(id=" + getOverlayId() + ") e = " + e);
        }

        mOverlayPreDrawListener.onPreDraw();

        Log.d(TAG, "showOverlay(id=" + getOverlayId() + ") End");

        return err;
    }
}
