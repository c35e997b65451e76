/*
 * Gaze dwell trigger: a daemon Timer ticks every mSleepPeriod ms, passing the current percentage
 * to the progress listener and then adding one. When the percentage reaches 100 it calls the
 * trigger listener and then stopTimer. stopTimer cancels the timer, resets the percentage to 0 and
 * reports 0. The task runs on the timer thread, while startTimer and stopTimer are synchronized.
 */
package com.htc.vr.sdk.overlay;

import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

class VRGaze {

    private static final String TAG = VRGaze.class.getSimpleName();

    private final int mGazeTriggerMs = 3000;
    private final int mGazeTriggerPercentageMax = 100;
    /**
     * 3000 / 100 = 30 ms per tick. The ticks report 0 through 100, which is 101 ticks, so the
     * trigger fires about 3 seconds after start.
     */
    private int mSleepPeriod = mGazeTriggerMs / mGazeTriggerPercentageMax;
    private int mGazeTriggerPercentage = 0;
    private Timer mGazeTriggerTimer;
    public InProgressListener mInProgressListener;
    public OnTriggerListener mOnTriggerListener;

    public boolean isTimerStart() {
        return mGazeTriggerTimer != null;
    }

    public void setInProgressListener(InProgressListener l) {
        mInProgressListener = l;
    }

    public void setOnTriggerListener(OnTriggerListener l) {
        mOnTriggerListener = l;
    }

    public synchronized void startTimer() {
        mGazeTriggerPercentage = 0;
        Log.d(TAG,"startTimer()");
        // The daemon flag keeps the timer thread from blocking process exit. The keyboard overlay
        // calls startTimer only when isTimerStart is false.
        mGazeTriggerTimer = new Timer(true);
        mGazeTriggerTimer.schedule(new GazeTriggerTimerTask(), 0, mSleepPeriod);
    }

    public synchronized void stopTimer() {
        Log.d(TAG,"stopTimer()");
        if (mGazeTriggerTimer != null) {
            mGazeTriggerTimer.cancel();
            mGazeTriggerTimer = null;
        }
        mGazeTriggerPercentage = 0;
        // Reporting 0 lets the listener clear its progress display after a stop or a trigger.
        if (mInProgressListener != null) mInProgressListener.inProgress(mGazeTriggerPercentage);
    }

    public class GazeTriggerTimerTask extends TimerTask {

        @Override
        public void run() {

            if (mInProgressListener != null) mInProgressListener.inProgress(mGazeTriggerPercentage);

            // The check comes after the report, so the listener sees 100 just before onTrigger
            // runs.
            if (mGazeTriggerPercentage == mGazeTriggerPercentageMax) {
                if (mOnTriggerListener != null) mOnTriggerListener.onTrigger();
                if (mGazeTriggerTimer!=null) {
                    stopTimer();
                    return;
                }
            }
            mGazeTriggerPercentage++;
        }
    }

    public interface InProgressListener {
        public void inProgress(int p);
    }

    public interface OnTriggerListener {
        public void onTrigger();
    }
}
