/*
 * Turns one or two finger touches into a clamped viewport offset and passes it to
 * VRActivity.setViewportOffset with Y negated. Callers register a PointF pair per pointer id,
 * update it with setMovePoint, then invoke run. On the first run after registration the offset is
 * absolute, from the touch position relative to the display centre; after a move it accumulates
 * the latest movement deltas onto the previous offset. run reads only ids 0 and 1, and a touch
 * outside the central active band resets the offset to zero.
 */
package com.htc.vr.sdk;

import android.graphics.PointF;
import android.graphics.RectF;
import android.util.SparseArray;
import android.view.Display;

public class VRViewportWorker implements Runnable
{
    private static final String TAG = "VRViewportWorker";

    private int mDisplayWidth;
    private int mDisplayHeight;
    private int mHalfDisplayWidth;
    private int mHalfDisplayHeight;
    /**
     * X and Y offset as fractions of the display size, each kept within ±mRatioLimit;
     * getViewportRatio returns this live array.
     */
    private float[] mViewportRatio = new float[2];
    private float mRatioLimit = 0.2f;
    private float mYCompensation = 0.0f;
    /**
     * Per id, element 0 is the latest position and element 1 the last move delta, so each array
     * needs at least two entries.
     */
    private SparseArray<PointF[]> mTouchPointers = new SparseArray<PointF[]>();
    /**
     * False until setMovePoint runs for the id, choosing absolute over relative offset in run.
     */
    private SparseArray<Boolean> mTouchTypes = new SparseArray<Boolean>();
    private RectF mActiveRegion;
    private boolean mSupportSvr;

    public VRViewportWorker(Display display, boolean supportSvr)
    {
        mSupportSvr = supportSvr;
        setDisplaySize(display.getWidth(), display.getHeight());
    }

    public void addTouchPoint(int pid, PointF[] pointers)
    {
        // Re-adding an id replaces its pair and resets it to absolute mode.
        mTouchPointers.put(pid, pointers);
        mTouchTypes.put(pid, false);
    }

    public void clearTouchPoint()
    {
        mTouchPointers.clear();
        mTouchTypes.clear();
    }

    public PointF[] getTouchPoint(int pid)
    {
        return mTouchPointers.get(pid);
    }

    public int getTouchPointSize()
    {
        return mTouchPointers.size();
    }

    public float[] getViewportRatio()
    {
        return mViewportRatio;
    }

    public void removeTouchPoint(int pid)
    {
        mTouchPointers.remove(pid);
        mTouchTypes.remove(pid);
    }

    public void run()
    {
        if(mTouchPointers.size() == 1) {
            // The count is checked but the key 0 is read, so a single touch registered under id 1
            // gives null and nothing happens.
            PointF[] pointers = mTouchPointers.get(0);
            if (pointers == null)
                return;
            if (!mActiveRegion.contains(pointers[0].x, pointers[0].y)) {
                mViewportRatio[0] = mViewportRatio[1] = 0;
                VRActivity.setViewportOffset(mViewportRatio[0], -mViewportRatio[1], mSupportSvr);
                return;
            }

            float[] ratio = new float[2];
            if (!mTouchTypes.get(0)) {
                // Example: width 1080 (half 540), x = 600 gives (600 - 540) / 1080 ≈ 0.056.
                ratio[0] = (pointers[0].x - (float) mHalfDisplayWidth) / (float) mDisplayWidth;
                ratio[1] = (pointers[0].y - (float) mHalfDisplayHeight) / (float) mDisplayHeight;
            } else {
                // Example: a delta of 54 px on width 1080 adds 0.05 to the stored offset.
                ratio[0] = mViewportRatio[0] + pointers[1].x / (float) mDisplayWidth;
                ratio[1] = mViewportRatio[1] + pointers[1].y / (float) mDisplayHeight;
            }

            // Clamp, e.g. with limit 0.2 a ratio of 0.3 becomes 0.2 and -0.25 becomes -0.2.
            for(int i = 0; i < 2; ++i) {
                if(ratio[i] > mRatioLimit) {
                    mViewportRatio[i] = mRatioLimit;
                } else if(ratio[i] < -mRatioLimit) {
                    mViewportRatio[i] = -mRatioLimit;
                } else {
                    mViewportRatio[i] = ratio[i];
                }
            }

            VRActivity.setViewportOffset(mViewportRatio[0], -mViewportRatio[1], mSupportSvr);
        } else if(mTouchPointers.size() == 2) {
            PointF[] pointers0 = mTouchPointers.get(0);
            PointF[] pointers1 = mTouchPointers.get(1);
            if(pointers0 == null || pointers1 == null)
                return;
            if (!mActiveRegion.contains(pointers0[0].x, pointers0[0].y)
                || !mActiveRegion.contains(pointers1[0].x, pointers1[0].y)) {
                mViewportRatio[0] = mViewportRatio[1] = 0;
                VRActivity.setViewportOffset(mViewportRatio[0], -mViewportRatio[1], mSupportSvr);
                return;
            }

            float[] ratio = new float[2];

            // The mode of id 0 alone decides for both touches.
            if(!mTouchTypes.get(0)) {
                ratio[0] = ((pointers0[0].x + pointers1[0].x) * 0.5f - (float)mHalfDisplayWidth) / (float)mDisplayWidth;
                // Uses the midpoint of both touches; the Y centre is moved by mYCompensation of
                // the height, e.g. 0.1 on height 1920 gives 960 + 192 = 1152.
                ratio[1] = ((pointers0[0].y + pointers1[0].y) * 0.5f - ((float)mHalfDisplayHeight + mYCompensation * (float)mDisplayHeight)) / (float)mDisplayHeight;
            } else {
                ratio[0] = mViewportRatio[0] + ((pointers0[1].x + pointers1[1].x) * 0.5f) / (float)mDisplayWidth;
                ratio[1] = mViewportRatio[1] + ((pointers0[1].y + pointers1[1].y) * 0.5f) / (float)mDisplayHeight;
            }

            for(int i = 0; i < 2; ++i) {
                if(ratio[i] > mRatioLimit) {
                    mViewportRatio[i] = mRatioLimit;
                } else if(ratio[i] < -mRatioLimit) {
                    mViewportRatio[i] = -mRatioLimit;
                } else {
                    mViewportRatio[i] = ratio[i];
                }
            }

            VRActivity.setViewportOffset(mViewportRatio[0], -mViewportRatio[1], mSupportSvr);
        }
    }

    public void setMovePoint(int pid, float x, float y)
    {
        // Unknown ids are ignored.
        PointF[] pointers = mTouchPointers.get(pid);
        if(pointers == null)
        {
            return;
        }

        mTouchTypes.put(pid, true);
        // The delta must be taken before the position is overwritten, or it would always be zero.
        pointers[1].x = x - pointers[0].x;
        pointers[1].y = y - pointers[0].y;
        pointers[0].x = x;
        pointers[0].y = y;
    }

    public void setDisplaySize(int width, int height)
    {
        mDisplayWidth = width;
        mDisplayHeight = height;
        mHalfDisplayWidth = mDisplayWidth / 2;
        mHalfDisplayHeight = mDisplayHeight / 2;
        // The active region is a full-height band a quarter of the width wide around the centre,
        // e.g. width 1080 gives x from 405 to 675.
        float length = mDisplayWidth * 0.125f;
        mActiveRegion = new RectF(mHalfDisplayWidth - length, 0, mHalfDisplayWidth + length, mDisplayHeight);
    }

    public void setLimit(float limit)
    {
        // Bounds both axes in run; applies from the next run on.
        mRatioLimit = limit;
    }

    public void setYCompensation(float yc)
    {
        mYCompensation = yc;
    }
}
