/*
 * Tracks a running estimate of bitmap memory, in megabytes, against a budget that is a fraction of
 * the VM's maximum heap. Callers add sizes when bitmaps are made (createBitmap, plusSize) and
 * subtract them when bitmaps are recycled or dropped. isOverUsage compares the total with the
 * budget, and checkAndWaitBitmapUsage polls it briefly before reporting low memory. The retry
 * count is static, so it is shared by all instances.
 */
package com.htc.vr.sdk.util;

import android.graphics.Bitmap;
import android.util.Log;

import com.htc.vr.sdk.overlay.VROverlayError;

public class BitmapUsage {

    private static String TAG = "BitmapUsage";
    /**
     * Bytes per megabyte, held as a float so division keeps fractions: 4,194,304 bytes gives 4.0.
     */
    private static final float BitmapSizeUnit = 1024 * 1024;
    private static final int DefaultWaitTimeWhenLowMemory = 10;
    private static final int MaxWaitTimeWhenLowMemory = 60;
    private static final float DefaultUsageRatio = 0.15f;
    private static int mWaitTimeWhenLowMemory = DefaultWaitTimeWhenLowMemory;
    private float mUsageRatio = DefaultUsageRatio;
    private float mMaxTotalBitmapSize = (Runtime.getRuntime().maxMemory() >> 20) * mUsageRatio;
    private int mMemoryThreshold = 1024;
    /**
     * Nothing clamps this sum, so subtracting more than was added leaves it negative.
     */
    private float mTotalBitmapSize = 0;
    private final Object lock = new Object();

    public BitmapUsage()
    {
        calculateMaxTotalBitmapSize(DefaultUsageRatio);
    }

    public BitmapUsage(float usageRatio)
    {
        calculateMaxTotalBitmapSize(usageRatio);
    }

    private void calculateMaxTotalBitmapSize(float usageRatio)
    {
        synchronized(lock)
        {
            mUsageRatio = usageRatio;

            // Shifting right by 20 turns bytes into whole MB; a 256 MB heap at the default 0.15
            // ratio gives a 38.4 MB budget.
            long memory = Runtime.getRuntime().maxMemory()>> 20;
            mMaxTotalBitmapSize = memory * mUsageRatio;
        }
    }

    /**
     * Get total memory MB size of the bitmap.
     *
     * @param bitmap
     *            Bitmap.
     * @return Return the size of the bitmap.
     */
    public float getBitmapSize(Bitmap bitmap)
    {
        return getBitmapSize(getByteCount(bitmap));
    }

    private int getByteCount(Bitmap bitmap)
    {
        // A null bitmap counts as zero bytes, so adding or subtracting it leaves the total
        // unchanged.
        if( bitmap == null )
            return 0;
        return bitmap.getByteCount();
    }

    private float getBitmapSize(int byteCount)
    {
        return byteCount/BitmapSizeUnit;
    }

    public int getMemoryThreshold ()
    {
        return mMemoryThreshold;
    }

    public boolean isOverUsage()
    {
        return (mTotalBitmapSize > mMaxTotalBitmapSize);
    }

    private void minus(float bitmapSize)
    {
        synchronized(lock)
        {
            mTotalBitmapSize -= bitmapSize;
        }
    }

    public int minusSize(Bitmap bitmap)
    {
        int byteCount = getByteCount(bitmap);
        minusSize(byteCount);
        return byteCount;
    }

    public void minusSize(int byteCount)
    {
        minus(getBitmapSize(byteCount));
    }

    private void plus(float bitmapSize)
    {
        synchronized(lock)
        {
            mTotalBitmapSize += bitmapSize;
        }
    }

    public int plusSize(Bitmap bitmap)
    {
        int byteCount = getByteCount(bitmap);
        plusSize(byteCount);
        // The byte count is returned so the caller can later subtract the same amount through
        // minusSize(int) or recycleAndMinusBitmap, even after the bitmap is gone.
        return byteCount;
    }

    public void plusSize(int byteCount)
    {
        plus(getBitmapSize(byteCount));
    }

    private void recycleAndCheckBitmap( Bitmap bitmap )
    {
        if( bitmap != null && !bitmap.isRecycled() )
        {
            bitmap.recycle();
        }
    }

    /**
     * Subtracts the given byteCount even when the bitmap is null or already recycled.
     */
    public void recycleAndMinusBitmap(int byteCount, Bitmap bitmap)
    {
        recycleAndCheckBitmap(bitmap);
        minusSize(byteCount);
    }

    public void recycleBitmap(Bitmap bitmap)
    {
        if( bitmap == null )
            return;
        // The size is read before recycle() so the amount subtracted is measured on the live
        // bitmap.
        float bitmapSize = getBitmapSize(bitmap);
        bitmap.recycle();
        minus(bitmapSize);
    }

    public Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        // Counted at once, so the bitmap must later go through a subtracting method or the total
        // stays high.
        plusSize(bitmap);
        return bitmap;
    }

    public void clear()
    {
        synchronized(lock)
        {
            mTotalBitmapSize = 0;
        }
    }

    public VROverlayError checkAndWaitBitmapUsage()
    {
        int count = 0;
        boolean isRetry = true;
        // isOverUsage runs at most mWaitTimeWhenLowMemory times, with a 1 ms sleep after each
        // poll, and the loop stops at the first poll within budget; with the default of 10, a
        // lasting overload costs about 10 ms.
        while(isRetry && count++ < mWaitTimeWhenLowMemory)
        {
            isRetry = isOverUsage();
            try{
                Thread.currentThread().sleep(1);
            }catch(InterruptedException e){
                Log.d(TAG, "checkAndWaitBitmapUsage() e = " + e );
            }
        }

        // isRetry holds the last poll's result, so OnLowMemory means usage was still over budget
        // on the final check.
        if( isRetry )
        {
            Log.d(TAG, "Out of bitmap usage : " +
                    "(TotalBitmapSize= " + mTotalBitmapSize + "MB , " +
                    "mMaxTotalBitmapSize = " + mMaxTotalBitmapSize + " MB)");
            return VROverlayError.OnLowMemory;
        }

        return VROverlayError.None;
    }

    /**
     * Set the number of retries while waiting for bitmap memory to become available.
     * @param maxTime Max Time. Values not above DefaultWaitTimeWhenLowMemory are raised to it.
     */
    public void setWaitTimeWhenLowMemory(int maxTime)
    {
        // For example, 70 throws, 5 becomes 10 and 30 is kept.
        if( maxTime > MaxWaitTimeWhenLowMemory)
        {
            throw new RuntimeException("The max value(>" + MaxWaitTimeWhenLowMemory + ") of WaitTime is invalid.");
        }

        if( maxTime <= DefaultWaitTimeWhenLowMemory)
            maxTime = DefaultWaitTimeWhenLowMemory;

        mWaitTimeWhenLowMemory = maxTime;
    }

}
