package com.htc.vr.sdk.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.util.List;

/**
 * Plays a list of frames on a background thread, one frame every slideMs + slideNs, looping
 * until stop(). Each frame goes to the OnDrawListener; while the OnErrorListener returns true the
 * frame is skipped and the slider waits for the next slot. start() and stop() may be called any
 * number of times.
 */
public class ImageSlider {
    private static final String TAG = "ImageSlider";

    public interface OnDrawListener {
        void onDraw(Bitmap bitmap);
    }

    public interface OnErrorListener {
        boolean onError();
    }

    private final List<Bitmap> mFrames;
    private int mSlideMs = 16;
    private int mSlideNs = 666666;
    private OnDrawListener mOnDrawListener;
    private OnErrorListener mOnErrorListener;
    private Thread mThread = null;

    public ImageSlider(Context context, List<Bitmap> frames) {
        mFrames = frames;
    }

    public void setSlideMs(int ms) {
        mSlideMs = ms;
    }

    public void setSlideNs(int ns) {
        mSlideNs = ns;
    }

    public void setOnDrawListener(OnDrawListener listener) {
        mOnDrawListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public synchronized void start() {
        if (mThread != null || mFrames.isEmpty()) {
            return;
        }
        Log.d(TAG, "start() frames = " + mFrames.size());
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                int index = 0;
                while (!Thread.currentThread().isInterrupted()) {
                    OnErrorListener onError = mOnErrorListener;
                    OnDrawListener onDraw = mOnDrawListener;
                    if ((onError == null || !onError.onError()) && onDraw != null) {
                        onDraw.onDraw(mFrames.get(index));
                        index = (index + 1) % mFrames.size();
                    }
                    try {
                        Thread.sleep(mSlideMs, mSlideNs);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, TAG);
        mThread.setDaemon(true);
        mThread.start();
    }

    public synchronized void stop() {
        if (mThread == null) {
            return;
        }
        Log.d(TAG, "stop()");
        mThread.interrupt();
        mThread = null;
    }
}
