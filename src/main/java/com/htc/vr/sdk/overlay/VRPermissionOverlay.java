/*
 * Turns controller ray positions and button events into Android touch and hover events on the
 * overlay's view tree. onRayEvent scales the normalized hit point to pixels and finds the view
 * under it. It stores that view for the reporting device in mHitViewMap, moves hover and focus
 * between views, starts or stops the mGaze timer and tells ray listeners. onButtonEvent reads the
 * view stored for its device, so it needs an earlier onRayEvent from that device to act. Ray
 * listeners that throw are removed from the shared overlayOnRayEventListenerMap.
 */
package com.htc.vr.sdk.overlay;

import android.os.SystemClock;
import android.util.Log;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.htc.vr.sdk.VREventType;
import com.htc.vr.sdk.VRInputId;

import java.util.Iterator;
import java.util.Map;

/**
 * @hide
 */
public class VRPermissionOverlay extends VRSystemDialogOverlay {
  private final String TAG = "VRPermissionOverlay";

  VRPermissionOverlay(IVROverlayServiceManager serviceManager, VROverlayService service, VROverlayParams params) {
    super(serviceManager, service, params);
    Log.d(TAG, "VRPermissionOverlay()");
  }

  @Override
  protected void onButtonEvent(VREventType type, VRInputId inputId, int deviceId) {
    View hitView = mHitViewMap.get(deviceId);
    // A nonzero user-set flag mask replaces the default mask, while zero falls back to it.
    int triggerIdFlags = mDefaultTriggerIdFlags;
    if (mUserSetTriggerIdFlags != 0) {
      triggerIdFlags = mUserSetTriggerIdFlags;
    }
    Log.d(TAG, "onButtonEvent() mServiceName = " + mService.mServiceName);
    Log.d(TAG, "onButtonEvent() type = " + type);
    Log.d(TAG, "onButtonEvent() inputId = " + inputId);
    Log.d(TAG, "onButtonEvent() deviceIndex = " + deviceId);
    Log.d(TAG, "onButtonEvent() hitView = " + hitView);
    Log.d(TAG, "onButtonEvent() triggerIdFlags = " + Integer.toString(triggerIdFlags, 16));

    // A null entry, such as a device with no recorded ray hit, skips both the synthetic touch and
    // the listener loop.
    if (hitView != null) {
      try {
        if (VRInputId.containInputIdFlag(triggerIdFlags, inputId)) {
          // Only press and release are acted on, and other event types do nothing.
          switch (type) {
            case ButtonPressed:
              // Either coordinate at -1 means no position was recorded, so only the click on
              // release is delivered.
              if (mKeyboardViewX != -1 && mKeyboardViewY != -1) {
                // Touch position is measured from the bottom of the view
                MotionEvent event = MotionEvent.obtain(
                        SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_DOWN,
                        mKeyboardViewX * hitView.getMeasuredWidth(),
                        (1 - mKeyboardViewY) * hitView.getMeasuredHeight(),
                        0);
                event.setSource(InputDevice.SOURCE_MOUSE);
                hitView.dispatchTouchEvent(event);
              }
              break;
            case ButtonUnpressed:
              if (mKeyboardViewX != -1 && mKeyboardViewY != -1) {
                MotionEvent event = MotionEvent.obtain(
                        SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_UP,
                        mKeyboardViewX * hitView.getMeasuredWidth(),
                        (1 - mKeyboardViewY) * hitView.getMeasuredHeight(),
                        0);
                event.setSource(InputDevice.SOURCE_MOUSE);
                hitView.dispatchTouchEvent(event);
              }
              // The click fires on every release even when no ACTION_UP was sent because a
              // coordinate was -1.
              hitView.performClick();
              break;
          }
        }
      } catch (Exception e) {
        Log.d(TAG, "onButtonEvent() e = " + e);
      }

      // Runs for every button event type, whether or not the trigger mask matched. Removing
      // through the iterator drops a throwing listener without breaking the iteration.
      for (Iterator<Map.Entry<View, VROverlay.OnRayEventListener> > it = overlayOnRayEventListenerMap.entrySet().iterator(); it.hasNext();) {
        Map.Entry<View, VROverlay.OnRayEventListener> entry = it.next();
        View view = entry.getKey();
        if (view == hitView) {
          VROverlay.OnRayEventListener listener = entry.getValue();
          if (listener != null) {
            try {
              listener.onRayClick(view, type, inputId);
            } catch (Exception e) {
              it.remove();
              Log.d(TAG, "onButtonEvent() e = " + e);
            }
          }
        }
      }
    }
  }

  @Override
  protected void onRayEvent(int overlayId, float x, float y, int deviceId) {
    // An overlayId of -1 is accepted by any overlay, and any other id must match this one.
    if (overlayId != -1 && getOverlayId() != overlayId) {
      return;
    }
    if (mOverlayView == null) {
      return;
    }
    float ax = 0;
    float ay = 0;
    // An x or y of -1 leaves that pixel coordinate at 0 instead of scaling it.
    if (x != -1)
      ax = x * mOverlayView.getMeasuredWidth();
    if (y != -1)
      ay = y * mOverlayView.getMeasuredHeight();

    mPreHitView = mHitView;
    mHitView = getHitView(ax, ay);
    // Clearing first keeps only the latest device's hit view. A button event from any other device
    // then finds null and is ignored.
    mHitViewMap.clear();
    mHitViewMap.put(deviceId, mHitView);
    Log.d(TAG, "onRayEvent() mHitView = " + mHitView);

    if (mHitView != null) {
      float hx = getRelativeLeft(mHitView);
      // hy is the hit view's bottom edge measured up from the overlay's bottom. cx and cy are
      // therefore relative to that corner: with an overlay 1000 tall and a view top 200 and height
      // 100, hy is 700, and ay 750 gives cy 50.
      float hy = mOverlayView.getMeasuredHeight() - getRelativeTop(mHitView) - mHitView.getHeight();
      float cx = ax - hx;
      float cy = ay - hy;

      // When the ray has moved to a new view, the old view is unhovered and made unfocusable
      // before it gets a hover exit. A move event is sent only while the ray stays on the same
      // view.
      if (mHitView != mPreHitView) {
        if (mPreHitView != null) {
          mPreHitView.setFocusable(false);
          mPreHitView.setFocusableInTouchMode(false);
          mPreHitView.requestFocus();
          mPreHitView.setHovered(false);

          MotionEvent eventHE = MotionEvent.obtain(
                  SystemClock.uptimeMillis(),
                  SystemClock.uptimeMillis(),
                  MotionEvent.ACTION_HOVER_EXIT, // MotionEvent.ACTION_HOVER_EXIT ==> 10
                  -1,
                  -1,
                  0);
          eventHE.setSource(InputDevice.SOURCE_MOUSE);
          mPreHitView.dispatchGenericMotionEvent(eventHE);
        }

        if (deviceId == -1 && mGaze.isTimerStart()) {
          mGaze.stopTimer();
        }
      } else {
        MotionEvent eventMV = MotionEvent.obtain(
                SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(),
                MotionEvent.ACTION_HOVER_MOVE, // MotionEvent.ACTION_HOVER_MOVE ==> 7
                cx,
                cy,
                0);
        eventMV.setSource(InputDevice.SOURCE_MOUSE);
        mHitView.dispatchGenericMotionEvent(eventMV);
      }
      // The isHovered check means the enter event and gaze timer start happen once per view, not
      // on every ray update.
      if (!mHitView.isHovered()) {
        mHitView.setFocusable(true);
        mHitView.setFocusableInTouchMode(true);
        mHitView.requestFocus();
        mHitView.setHovered(true);

        MotionEvent eventHE = MotionEvent.obtain(
                SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(),
                MotionEvent.ACTION_HOVER_ENTER, // MotionEvent.ACTION_HOVER_ENTER ==> 9
                cx,
                cy,
                0);
        eventHE.setSource(InputDevice.SOURCE_MOUSE);
        mHitView.dispatchGenericMotionEvent(eventHE);
        if (deviceId == -1 && !mGaze.isTimerStart()) {
          mGaze.startTimer();
        }
      }
    } else {
      // With no view under the ray, only the previously hit view is cleaned up, and nothing is
      // sent if there was none.
      if (mPreHitView != null) {
        mPreHitView.setFocusable(false);
        mPreHitView.setFocusableInTouchMode(false);
        mPreHitView.requestFocus();
        mPreHitView.setHovered(false);
        MotionEvent eventHE = MotionEvent.obtain(
                SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(),
                MotionEvent.ACTION_HOVER_EXIT, // MotionEvent.ACTION_HOVER_EXIT ==> 10
                -1,
                -1,
                0);
        eventHE.setSource(InputDevice.SOURCE_MOUSE);
        mPreHitView.dispatchGenericMotionEvent(eventHE);
        if (deviceId == -1 && mGaze.isTimerStart()) {
          mGaze.stopTimer();
        }
      }
    }

    for (Iterator<Map.Entry<View, VROverlay.OnRayEventListener> > it = overlayOnRayEventListenerMap.entrySet().iterator();
         it.hasNext();) {
      Map.Entry<View, VROverlay.OnRayEventListener> entry = it.next();
      View view = entry.getKey();
      VROverlay.OnRayEventListener listener = entry.getValue();
      if (listener != null) {
        try {
          // The current hit view's listener gets onRayIn and onRayHover on every ray event, not
          // just on entry. The previous view gets onRayOut only when it differs from the current
          // one.
          if (view == mHitView) {
            listener.onRayIn(view);
            listener.onRayHover(view, mViewX, ay);
          } else if (view == mPreHitView) {
            listener.onRayOut(view);
          }
        } catch (Exception e) {
          it.remove();
          Log.d(TAG, "onRayEvent() e = " + e);
        }
      }
    }
  }
}
