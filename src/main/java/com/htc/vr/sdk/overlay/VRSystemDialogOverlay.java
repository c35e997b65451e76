/*
 * Presents an Android view as a focused VR overlay and turns ray and button input from VR devices
 * into Android hover and touch events on that view. showOverlay attaches and measures the view,
 * sizes the overlay from it and takes focus. hideOverlay undoes this and resets the ray, hit-view
 * and focus state that onRayEvent and onButtonEvent share. onRayEvent records the ray position,
 * tracks which device holds focus, drives the gaze timer and sends hover or drag events.
 * onButtonEvent then turns trigger presses at that recorded position into touch down and up. Gaze
 * dwell completions come back in as press and release events from device -1.
 */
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
import java.util.List;
import java.util.Map;

public class VRSystemDialogOverlay extends VROverlay {

	private final String TAG = "VRSystemDialogOverlay";

	/**
	 * True until a ray lands on the overlay; the next non-fence ray then sends HOVER_ENTER and
	 * claims focus, and a fence ray sets it back to true.
	 */
	private boolean mHoverFirstEnter = true;
	/**
	 * Set between a trigger press and its release; while set, ray moves are sent as touch
	 * ACTION_MOVE drags instead of hover moves.
	 */
	private boolean mButtonPressed = false;


	/**
	 * Receives button events that arrive while the recorded view position is -1, that is while the
	 * ray is off the overlay.
	 */
	public static interface OnOutOfBoundButtonEventListener {
		void onOutOfBoundButtonEvent(VREventType eventType, VRInputId inputId, int deviceIndex);
	}

	private OnOutOfBoundButtonEventListener mOnOutOfBoundButtonEventListener;

	protected VRGaze mGaze = new VRGaze();

	/**
	 * Time, type, input and device of the last accepted button event, compared by
	 * isButtonRepeatedly. The initial time has no effect because that check first needs a recorded
	 * input id.
	 */
	private long mLastButtonEventTime = System.nanoTime();
	private VRInputId mLastInputId = null;
	private VREventType mLastEventType = null;
	private int mLastDeviceIndex = -1;
	// -2: no device holds the focus
	private int mFocusDeviceIndex = -2;
	// Window for filtering repeated button events, in nanoseconds
	private final int mFilterSameEventInNs = 100000000;

	VRSystemDialogOverlay(IVROverlayServiceManager mngr, VROverlayService service
			, VROverlayParams params) {
		super(mngr, service, params);
		Log.d(TAG, "VRSystemDialogOverlay()");

		// Dwell progress is forwarded to the activity callback through sendGazePercentage.
		mGaze.setInProgressListener(new VRGaze.InProgressListener() {
			@Override
			public void inProgress(int percentage) {
				sendGazePercentage(percentage);
			}
		});

		mGaze.setOnTriggerListener(new VRGaze.OnTriggerListener() {
			@Override
			public void onTrigger() {
				mService.runOnUiThreadSync(new Runnable() {
					@Override
					public void run() {
						// A user flag value of 0 means unset, so the default trigger flags apply.
						int triggerIdFlags = mUserSetTriggerIdFlags == 0 ? mDefaultTriggerIdFlags
								: mUserSetTriggerIdFlags;
						List<VRInputId> inputIdList = VRInputId.getInputIdsFromFlags(triggerIdFlags);
						// A button-only gaze trigger disables gaze clicks. Otherwise a press and a
						// release of the first trigger input are sent as device -1. They differ in
						// type, so the repeat filter does not drop the release.
						if (inputIdList.size() > 0 && mService.mGazeTriggerType != TRIGGER_TYPE_BUTTON) {
							VREventType intputType =  VREventType.ButtonPressed;
							onButtonEvent(intputType, inputIdList.get(0), -1);
							intputType =  VREventType.ButtonUnpressed;
							onButtonEvent(intputType, inputIdList.get(0), -1);
						}
					}
				});
			}
		});
	}

	/**
	 * Hide the overlay no matter overlay had been shown or not,
	 * and reset the ray, hit view and focus state.
	 *
	 * @return VROverlayError
	 */
	public synchronized VROverlayError hideOverlay() {
		// The result is that of the hide call, or that of the focus call if hiding throws.
		VROverlayError err = VROverlayError.OverlayUnavailable;

		Log.d(TAG, "hideOverlay(id=" + getOverlayId() + ") Begin");
		if (!isOverlayAvailable()) {
			return err;
		}

		try {
			err = mServiceManager.setOverlayFocus(false);
		} catch (RemoteException e) {
			Log.d(TAG, "setOverlayFocus(id=" + getOverlayId() + ")" + " e = " + e);
		}

		try {
			err = mServiceManager.hideOverlay(overlayId);
		} catch (RemoteException e) {
			Log.d(TAG, "hideOverlay(id=" + getOverlayId() + ") e = " + e);
		}


		removeOverlayView(mOverlayViewRoot);

		// -1 in both coordinates marks the ray as off the overlay, so onButtonEvent routes buttons
		// to the out-of-bound listener and a later showOverlay replays a fence ray.
		mViewX = -1f;
		mViewY = -1f;
		mRayX = -1f;
		mRayY = -1f;
		mPreHitView = null;
		mHitView = null;
		mHitViewMap.clear();
		mButtonPressed = false;

		mShown = false;
		// -2 frees focus so any device can claim it with its next ray.
		mFocusDeviceIndex = -2;

		Log.d(TAG, "hideOverlay(id=" + getOverlayId() + ") End");
		return err;
	}

	/**
	 * Attach the view to the overlay, size it and show the overlay with focus.
	 *
	 * @return VROverlayError standard error information.
	 */
	public synchronized VROverlayError showOverlay(final View view) {
		VROverlayError err = VROverlayError.OverlayUnavailable;
		Log.d(TAG, "showOverlay(id=" + getOverlayId() + ") Begin");
		if (!isOverlayAvailable()) {
			return VROverlayError.OverlayUnavailable;
		}

		if (view == null) {
			return VROverlayError.InvalidParameter;
		}

		Log.d(TAG, "showOverlay(id=" + getOverlayId() + ") " +
				"mService.mServiceName = " + mService.mServiceName);
		mOverlayView = view;

		mService.runOnUiThreadSync(new Runnable() {
			@Override
			public void run() {
				// The view may already sit in another parent, and Android lets a view have only
				// one parent, so it is detached before being added to the root.
				mOverlayViewRoot.removeAllViews();
				if (mOverlayView.getParent() != null) {
					((ViewGroup) mOverlayView.getParent()).removeView(mOverlayView);
				}

				mOverlayViewRoot.addView(mOverlayView);

				// UNSPECIFIED specs give the view's natural size, which sets the overlay size
				// below when no ratio is set.
				mOverlayView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

				addOverlayView(mOverlayViewRoot);
			}

		});


		// Without a set ratio, the size is the measured pixels over 1440; for example a 720 px
		// wide view gives a width of 0.5.
		float width = (mWidthRatio > 0) ? mWidthRatio : mOverlayView.getMeasuredWidth() / 1440f;
		float height = (mHeightRatio > 0) ? mHeightRatio : mOverlayView.getMeasuredHeight() / 1440f;
		try {
			mServiceManager.setOverlayWidth(overlayId, width);
			mServiceManager.setOverlayHeight(overlayId, height);
			err = mServiceManager.setOverlayFocus(true);
		} catch (RemoteException e) {
			Log.d(TAG, "setOverlayFocus(id=" + getOverlayId() + ") e = " + e);
		}

		// Show is requested only when the overlay is not shown already; focus was requested above
		// either way.
		if (!isOverlayShow()) {
			try {
				err = mServiceManager.showOverlay(overlayId);
			} catch (RemoteException e) {
				Log.d(TAG, "showOverlay(id=" + getOverlayId() + ") e = " + e);
			}
		}

		mOverlayPreDrawListener.onPreDraw();
		mButtonPressed = false;

		mShown = true;
		mHitView = null;
		mHitViewMap.clear();
		// Replays the last ray with the current focus device so hover state matches the new view.
		// After hideOverlay this is a fence ray (-1, -1) with focus -2, which sends HOVER_EXIT
		// because mButtonPressed was just cleared.
		onRayEvent(overlayId, mRayX, mRayY, mFocusDeviceIndex);
		Log.d(TAG, "showOverlay(id=" + getOverlayId() + ") End");
		return err;
	}

	/**
	 * Detaches the view root while paused; onVROverlayResume adds it back.
	 */
	protected void onVROverlayPause() {
		super.onVROverlayPause();
		if (null != mOverlayViewRoot) {
			Log.d(TAG, "onVROverlayPause() mService.mServiceName = " + mService.mServiceName);
			removeOverlayView(mOverlayViewRoot);
		}

	}

	protected void onVROverlayResume() {
		super.onVROverlayResume();

		if (null != mOverlayViewRoot) {
			Log.d(TAG, "onVROverlayResume() mService.mServiceName = " + mService.mServiceName);
			addOverlayView(mOverlayViewRoot);
		}
	}

	protected void onVROverlayDestroy() {
		super.onVROverlayDestroy();

		if (null != mOverlayViewRoot) {
			Log.d(TAG, "onVROverlayDestroy() mService.mServiceName = " + mService.mServiceName);
			removeOverlayView(mOverlayViewRoot);
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		// A running gaze timer is stopped before the view root is removed.
		if (mGaze.isTimerStart()) {
			mGaze.stopTimer();
		}
		if (null != mOverlayViewRoot) {
			removeOverlayView(mOverlayViewRoot);
		}
	}

	/**
	 * Handles one ray sample in overlay-relative coordinates, where (-1, -1) is a fence ray
	 * meaning the ray left the overlay. An id of -1 is accepted by any overlay.
	 */
	protected void onRayEvent(int id, float x, float y, int deviceIndex) {
		if (id != -1 && getOverlayId() != id) {
			return;
		}

		if (mOverlayView == null) {
			return;
		}

		// Focus rule: -2 is free, otherwise only rays from the holding device pass. Gaze (-1)
		// yields at once, since a ray from another device clears focus and is processed, while a
		// controller holding focus blocks other devices until its fence ray frees it.
		if (mFocusDeviceIndex != -2 && mFocusDeviceIndex != deviceIndex) {
			if (mFocusDeviceIndex == -1) {
				mFocusDeviceIndex = -2;
			} else {
				return;
			}
		}

		boolean fence = (x == -1f) && (y == -1f);

		ViewGroup viewGroup = (ViewGroup) mOverlayView;

		// Scales the 0..1 ray coordinates to pixels for hit testing; for example x 0.5 on a 600 px
		// wide view gives 300.
		float vx = x * viewGroup.getMeasuredWidth();
		float vy = y * viewGroup.getMeasuredHeight();

		mPreHitView = mHitView;
		mHitView = getHitView(vx, vy);

		if (mHitView != null) {
			Log.d(TAG, "onRayEvent() mServiceName = " + mService.mServiceName
				+ " x = " +  x + " y = " + y
				+ " mHitView = " + mHitView);
		}

		// Supports the single button device only right now because of the map usage.
		mHitViewMap.clear();
		// After this, the map holds only the latest device's hit view. A button from another
		// device finds no entry in onButtonEvent.
		mHitViewMap.put(deviceIndex, mHitView);

		// Gaze timing applies only to gaze rays (device -1) that hit a view, and not when gaze is
		// triggered by a button.
		if (mHitView != null && deviceIndex == -1
				&& mService.mGazeTriggerType != TRIGGER_TYPE_BUTTON) {
			// The gaze is valid only when the ray is hover on this overlay
			if (mHitView != mPreHitView) {
				if (mGaze.isTimerStart()) { // The gaze of the previous hit view is interrupted
					mGaze.stopTimer();
				}
			}

			// isHovered still reflects earlier dispatches, because the hover event for this ray is
			// sent at the end of the method.
			if (!mHitView.isHovered() && !mGaze.isTimerStart()) {
				mGaze.startTimer();
			}
		} else {
			// When the previous ray had a hit view, moving off it or a non-gaze ray stops a
			// running timer.
			if (mPreHitView != null && mGaze.isTimerStart()) {
				mGaze.stopTimer();
			}
		}

		// The current hit view's listener gets onRayIn and onRayHover on every sample, not only on
		// entry; the previous hit view gets onRayOut once it is no longer hit. A listener that
		// throws is removed through the iterator so the loop can continue.
		for(Iterator<Map.Entry<View, VROverlay.OnRayEventListener>> iter = overlayOnRayEventListenerMap.entrySet().iterator(); iter.hasNext();) {
			Map.Entry<View, VROverlay.OnRayEventListener> entry = iter.next();
			View key = entry.getKey();
			VROverlay.OnRayEventListener listener = entry.getValue();

			if (listener != null) {
				try {
					if (key == mHitView) {
						listener.onRayIn(key);
						listener.onRayHover(key, vx, vy);
					} else if (key == mPreHitView) {
						listener.onRayOut(key);
					}
				} catch (Exception e) {
					iter.remove();
					Log.d(TAG, "onRayEvent() e = " + e);
				}
			}
		}

		mRayX = x;
		mRayY = y;

		// mViewY is flipped to count from the bottom: with a 400 px tall view, y 0.25 gives 300. A
		// -1 coordinate stays -1 to mark the ray as off the overlay.
		mViewX = x == -1 ? -1 : mOverlayView.getMeasuredWidth() * x;
		mViewY = y == -1 ? -1 : mOverlayView.getMeasuredHeight()
				- mOverlayView.getMeasuredHeight() * y;

		mOverlayView.setEnabled(true);
		int action;

		// Without a press, the first on-overlay ray sends HOVER_ENTER and gives focus to its
		// device, a fence ray sends HOVER_EXIT and frees focus, and any other ray sends
		// HOVER_MOVE. During a press the ray drags instead.
		if (!mButtonPressed) {
			if (!fence && mHoverFirstEnter) {
				action = MotionEvent.ACTION_HOVER_ENTER;
				mHoverFirstEnter = false;
				mFocusDeviceIndex = deviceIndex;
			} else if (fence) {
				action = MotionEvent.ACTION_HOVER_EXIT;
				mHoverFirstEnter = true;
				mFocusDeviceIndex = -2;
			} else {
				action  = MotionEvent.ACTION_HOVER_MOVE;
			}
			dispatchGenericMotionEvent(action, mViewX, mViewY, viewGroup);
		} else {
			action = MotionEvent.ACTION_MOVE;
			dispatchTouchEvent(action, mViewX, mViewY, viewGroup);
		}
	}

	private String getActionName(int action) {
		String name = "Unknown";
		switch(action) {
			case MotionEvent.ACTION_DOWN:
				name = "ACTION_DOWN";
				break;
			case MotionEvent.ACTION_UP:
				name = "ACTION_UP";
				break;
			case MotionEvent.ACTION_MOVE:
				name = "ACTION_MOVE";
				break;
			case MotionEvent.ACTION_HOVER_MOVE:
				name = "ACTION_HOVER_MOVE";
				break;
			case MotionEvent.ACTION_HOVER_ENTER:
				name = "ACTION_HOVER_ENTER";
				break;
			case MotionEvent.ACTION_HOVER_EXIT:
				name = "ACTION_HOVER_EXIT";
				break;
		}

		return name;
	}

	/**
	 * Builds a single-pointer event with down time and event time both set to now and no meta
	 * state, marks it as touchscreen input and dispatches it to the given view. MOVE events, sent
	 * on every ray update during a press, are not logged.
	 */
	private boolean dispatchTouchEvent(int action, float x,  float y, View vg) {
		if (action != MotionEvent.ACTION_MOVE) {
			Log.d(TAG, "dispatchTouchEvent() action = " + getActionName(action)
					+ " x = " + x + " y = " + y + " vg = " + vg);
		}

		MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
				action, x, y, 0);

		event.setSource(InputDevice.SOURCE_TOUCHSCREEN);

		return vg.dispatchTouchEvent(event);
	}

	/**
	 * Same as dispatchTouchEvent but through the generic-motion path, which carries the hover
	 * actions; HOVER_MOVE is not logged.
	 */
	private boolean dispatchGenericMotionEvent(int action, float x,  float y, View vg) {

		if (action != MotionEvent.ACTION_HOVER_MOVE) {
			Log.d(TAG, "dispatchGenericMotionEvent() action = " + getActionName(action)
					+ " x = " + x + " y = " + y + " vg = " + vg);
		}

		MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
				action, x, y, 0);

		event.setSource(InputDevice.SOURCE_TOUCHSCREEN);

		return vg.dispatchGenericMotionEvent(event);
	}

	/**
	 * Sends dwell progress to the activity callback, but sends 0 once the gaze timer has stopped,
	 * so progress reported after a stop shows as none. Remote failures are ignored.
	 */
	private void sendGazePercentage(int percentage) {
		try {
			IVROverlayActivityCallback callback = mServiceManager.getActivityCallback();

			if (callback != null) {
				if (mGaze.isTimerStart()) {
					callback.setGazePercentage(percentage);
				} else { // Just send 0% if the timer of mGaze is already stop
					if (percentage != 0) {
						Log.d(TAG, "But VRGaze(mGaze) is stopped. So send zero CP:" + percentage);
					}
					callback.setGazePercentage(0);
				}
			}
		} catch (RemoteException e) {
		}
	}

	/**
	 * Returns OverlayUnavailable when there is no service manager or when the remote call throws.
	 */
	private VROverlayError setOverlayFocus(boolean focus) {
		VROverlayError err = VROverlayError.OverlayUnavailable;
		if (mServiceManager == null) {
			return err;
		}

		try {
			err = mServiceManager.setOverlayFocus(focus);
		} catch (RemoteException e) {
			Log.d(TAG, "setOverlayFocus() e = " + e);
		}

		return err;
	}

	/**
	 * An event is a repeat when type, input and device all match the last accepted event and less
	 * than 100,000,000 ns (100 ms) have passed. Example: a second press of the same input from the
	 * same device 40 ms later is a repeat, while the release 10 ms after a press is not, since its
	 * type differs.
	 */
	private boolean isButtonRepeatedly(VREventType eventType, VRInputId inputId, int deviceIndex) {
		boolean repeat = false;

		if (mLastInputId != null && inputId != null) {
			long nanoTime = System.nanoTime();
			long diff= nanoTime - mLastButtonEventTime;

			float diffMs = diff / 1000000f;

			if (eventType == mLastEventType
					&& inputId == mLastInputId
					&& mLastDeviceIndex == deviceIndex
					&& diff < mFilterSameEventInNs) {
				repeat = true;
				Log.d(TAG, "isButtonRepeatedly() same input id = " + inputId
						+ " in " + diffMs + "ms");
			}
		}

		return repeat;
	}

	/**
	 * Guards run in order: no view, hidden, timeout gaze with a non-gaze device, ray off the
	 * overlay, repeat. Only then is the event acted on, and only in gaze mode or for the device
	 * holding focus.
	 */
	protected void onButtonEvent(VREventType eventType, VRInputId inputId,
								 int deviceIndex) {
		if (mOverlayView == null) {
			return;
		}

		if (!mShown) {
			Log.d(TAG, "onButtonEvent() mService.mServiceName = " +
					mService.mServiceName + " hided");
			return;
		}

		// In gaze mode with timer-triggered gaze, only gaze events (device -1) are handled
		if (mService.mInteractionMode == MODE_TYPE_GAZE
				&& mService.mGazeTriggerType == TRIGGER_TYPE_TIMEOUT
				&& deviceIndex != -1) {
			return;
		}

		// The ray is outside the overlay; hand the event to the out-of-bound listener.
		if (!(mViewX != -1 && mViewY != -1)) {
			Log.d(TAG, "onButtonEvent() invalid x,y");

			if (mOnOutOfBoundButtonEventListener != null) {
				mOnOutOfBoundButtonEventListener.onOutOfBoundButtonEvent(eventType, inputId, deviceIndex);
			}
			return;
		}

		if (isButtonRepeatedly(eventType, inputId, deviceIndex)) {
			Log.d(TAG, "onButtonEvent() filter event inputId = " + inputId
					+ ", due to repeat in 50ms.");
			return;
		}

		if (mService.mInteractionMode == MODE_TYPE_GAZE
				|| mFocusDeviceIndex == deviceIndex) {

			// The last-event fields change only here, so filtered or rejected events never open a
			// new repeat window.
			mLastButtonEventTime = System.nanoTime();
			mLastInputId = inputId;
			mLastEventType = eventType;
			mLastDeviceIndex = deviceIndex;

			int triggerIdFlags = (mUserSetTriggerIdFlags == 0) ? mDefaultTriggerIdFlags : mUserSetTriggerIdFlags;
			Log.d(TAG, "onButtonEvent()"
				+ " mServiceName = " +  mService.mServiceName
				+ "type = " + eventType
				+ "inputId = " + inputId
				+ "triggerIdFlags = " + Integer.toString(triggerIdFlags, 16)
				+ "mViewX = " + mViewX
				+ "mViewY = " + mViewY
				+ "inputId = " + inputId);

			ViewGroup viewGroup = (ViewGroup) mOverlayView;
			try {
				// Only inputs in the trigger flags reach the view: a press sends DOWN then MOVE
				// and starts a drag, and a release sends MOVE then UP at the same recorded
				// position.
				if (VRInputId.containInputIdFlag(triggerIdFlags, inputId)) {
					switch (eventType) {
						case ButtonPressed:
							dispatchTouchEvent(MotionEvent.ACTION_DOWN, mViewX, mViewY, viewGroup);
							dispatchTouchEvent(MotionEvent.ACTION_MOVE, mViewX, mViewY, viewGroup);


							mButtonPressed = true;

							break;
						case ButtonUnpressed:
							dispatchTouchEvent(MotionEvent.ACTION_MOVE, mViewX, mViewY, viewGroup);

							dispatchTouchEvent(MotionEvent.ACTION_UP, mViewX, mViewY, viewGroup);

							mButtonPressed = false;


							break;


					}
				}
			} catch (Exception e) {
				Log.d(TAG, "onButtonEvent() e = " + e);
			}

			// Click listeners run for any input, not only trigger inputs, on the view that
			// onRayEvent stored for this device.
			View hitView = mHitViewMap.get(deviceIndex);


			for(Iterator<Map.Entry<View, VROverlay.OnRayEventListener>> iter = overlayOnRayEventListenerMap.entrySet().iterator(); iter.hasNext();) {
				Map.Entry<View, VROverlay.OnRayEventListener> entry = iter.next();
				View viewKey = entry.getKey();
				VROverlay.OnRayEventListener listener = entry.getValue();

				if (viewKey == hitView) {
					if (listener != null) {
						try {
							listener.onRayClick(viewKey, eventType, inputId);
						} catch (Exception e) {
							iter.remove();
							Log.d(TAG, "onButtonEvent() e = " + e);
						}
					}
				}
			}
		}
	}

	/**
	 * Returns OverlayUnavailable without a service; otherwise the service's result for sending the
	 * view's bitmap under this overlay id.
	 */
	protected VROverlayError sendOverlayView(View view) {
		VROverlayError err = VROverlayError.OverlayUnavailable;
		if (mService == null) {
			return err;
		}

		return mService.sendViewBitmap(view, getOverlayId());
	}

	public void setOnOutOfBoundButtonEventListener(OnOutOfBoundButtonEventListener listener) {
		mOnOutOfBoundButtonEventListener = listener;
	}

	/**
	 * Set the absolute position of the overlay.
	 *
	 * @param poseMatrix34 position data passed to the overlay service.
	 * @return VROverlayError standard error information.
	 */
	public VROverlayError setOverlayAbsolutePosition(double[] poseMatrix34) {
		VROverlayError err = VROverlayError.OverlayUnavailable;
		if (!isOverlayAvailable()) {
			return err;
		}

		// A remote failure yields OverlayUnavailable, as in setOverlayFixedPosition and
		// setOverlayPose.
		try {
			err = mServiceManager.setOverlayAbsolutePosition(overlayId, poseMatrix34);
		} catch (RemoteException e) {
			Log.d(TAG, "setOverlayAbsolutePosition() e = " + e);
			return VROverlayError.OverlayUnavailable;
		}

		return err;
	}

	/**
	 * Set the fixed position of the overlay.
	 *
	 * @param poseMatrix34 position data passed to the overlay service.
	 * @return VROverlayError standard error information.
	 */
	public VROverlayError setOverlayFixedPosition(double[] poseMatrix34) {
		VROverlayError err = VROverlayError.OverlayUnavailable;
		if (!isOverlayAvailable()) {
			return err;
		}

		try {
			err = mServiceManager.setOverlayFixedPosition(overlayId, poseMatrix34);
		} catch (RemoteException e) {
			Log.d(TAG, "setOverlayFixedPosition() e = " + e);
			return VROverlayError.OverlayUnavailable;
		}

		return err;
	}
	
	/**
	 * Set overlay pose.
	 *
	 * @param poseMatrix34 7 values; the first 4 must lie within [-1, 1].
	 * @return VROverlayError standard error information.
	 */
	public VROverlayError setOverlayPose(double[] poseMatrix34) {
		VROverlayError err = VROverlayError.OverlayUnavailable;
		if (!isOverlayAvailable()) {
			return err;
		}

		// Needs exactly 7 values, the first 4 each within [-1, 1]; for example {0, 0, 0, 1, x, y,
		// z} passes whatever x, y and z are.
		if (poseMatrix34.length != 7) {
			return VROverlayError.InvalidParameter;
		}

		for (int index = 0; index < 4; index++) {
			double value = poseMatrix34[index];
			if (value < -1.0f || value > 1.0f) {
				return VROverlayError.InvalidParameter;
			}
		}

		try {
			err = mServiceManager.setOverlayPose(overlayId, poseMatrix34);
		} catch (RemoteException e) {
			Log.d(TAG, "setOverlayAbsolutePosition() e = " + e);
			return VROverlayError.OverlayUnavailable;
		}

		return err;
	}

	/**
	 * Set the opacity of shadow.
	 *
	 * @param alpha Shadow opacity level against 0 (transparent) and 1 (opaque).
	 * @return VROverlayError standard error information.
	 */
	public VROverlayError setShadowAlpha(float alpha) {
		VROverlayError err = VROverlayError.OverlayUnavailable;
		if (!isOverlayAvailable()) {
			return err;
		}

		// Alpha outside [0, 1] is rejected before any remote call.
		if (alpha < 0.0f || alpha > 1.0f) {
			return VROverlayError.InvalidParameter;
		}

		try {
			err = mServiceManager.setShadowAlpha(alpha);
		} catch (RemoteException e) {
			Log.d(TAG, "setShadowAlpha() e = " + e);
		}

		return err;
	}


	/**
	 * Set the input flags supported by an overlay.
	 *
	 * @param flags multiple input flags.
	 * @return None if successful, InvalidParameter if flags exceed 0x7F.
	 */
	public VROverlayError setOverlayInputFlags(int flags) {
		VROverlayError error = VROverlayError.None;

		// Flags up to VRInputId.MaxFlag are stored; passing 0 clears the user setting, so
		// onButtonEvent and the gaze trigger fall back to the default flags.
		if (flags <= VRInputId.MaxFlag) {
			mUserSetTriggerIdFlags = flags;
			Log.i(TAG, "setOverlayInputFlags() mUserSetTriggerIdFlags = " + mUserSetTriggerIdFlags

			);
		} else {
			Log.i(TAG, "setOverlayInputFlags() InvalidParameter");
			error = VROverlayError.InvalidParameter;
		}

		return error;
	}

	/**
	 * Set the input type supported by an overlay.
	 * "System" is not accepted.
	 *
	 * @param gestureType the supported input.
	 * @return None if successful, InvalidParameter if the type is null or System.
	 */
	public VROverlayError setOverlayInputType(VRInputId gestureType) {
		VROverlayError error = VROverlayError.None;
		// System is rejected before the null check; any other id replaces the user flags with that
		// single input's flag.
		if (gestureType == VRInputId.System) {
			return VROverlayError.InvalidParameter;
		}
		if (gestureType != null) {
			mUserSetTriggerIdFlags = VRInputId.getInputIdFlag(gestureType);
			Log.i(TAG, "setOverlayInputType() mUserSetTriggerIdFlags = " + mUserSetTriggerIdFlags);

		} else {
			error = VROverlayError.InvalidParameter;
		}
		return error;
	}
}
