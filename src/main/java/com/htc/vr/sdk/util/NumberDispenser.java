/*
 * Hands out serial numbers and makes their holders take turns in queue order: a thread takes a
 * number with getNextSerialNumber, then waitForSerialNumber spins until that number is at the
 * head. Each poll of the head bumps a shared counter. A head left unclaimed for too many polls is
 * moved to an expired list, and its owner's wait then returns true.
 */
package com.htc.vr.sdk.util;

import android.util.Log;

import java.util.LinkedList;
import java.util.Queue;

public class NumberDispenser {
    public static int InvalidNumber;
    private static String TAG = "NumberDispenser";
    private static int MaximumNumberOfTimes = 10;
    private int mCount;
    private int mSEQUENCE_NUMBER;
    private final Object lock = new Object();
    private Queue<Integer> mNumTaskQueue = new LinkedList<Integer>();
    private Queue<Integer> mExpiredList = new LinkedList<Integer>();
    private int mCurrentTaskNumber = 0;

    public NumberDispenser() {
        mSEQUENCE_NUMBER = 0;
        mCount = 0;
        mCurrentTaskNumber = 0;
    }

    private boolean checkExpiredNum( int serialNumber )
    {
        boolean result = false;
        synchronized (lock) {
            if( mExpiredList.contains(serialNumber) )
            {
                mExpiredList.remove(serialNumber);
                result = true;
            }
        }
        return result;
    }

    public int getCountInQueue() {
        return mNumTaskQueue.size();
    }

    public int getCurrentSerialNumber() {
        return mSEQUENCE_NUMBER;
    }

    public int getNextSerialNumber() {
        synchronized (lock) {
            // Wraps from Integer.MAX_VALUE back to 1, so issued numbers stay positive.
            mSEQUENCE_NUMBER = (mSEQUENCE_NUMBER < Integer.MAX_VALUE) ? (mSEQUENCE_NUMBER + 1) : 1;
            mNumTaskQueue.add(mSEQUENCE_NUMBER);
        }

        return mSEQUENCE_NUMBER;
    }

    public boolean isEmptyTaskNumber() {
        return mNumTaskQueue.isEmpty();
    }

    public boolean isExpiredTaskNumber() {
        // With 3 numbers queued the limit is 30; mCount is checked before it is incremented, so
        // the head expires on the 32nd poll after the last removal.
        int total = this.getCountInQueue() * MaximumNumberOfTimes;
        return mCount > total;
    }

    public void release() {
        synchronized (lock){
            mNumTaskQueue.clear();
            mExpiredList.clear();
            mCount = 0;
        }
    }

    private Integer peekTaskNumber() {

        if (isEmptyTaskNumber()) {
            return InvalidNumber;
        }

        synchronized (lock) {
            if ( isExpiredTaskNumber() ) {
                Integer serialNumber = mNumTaskQueue.peek();
                pushExpiredItem(serialNumber);
                removeTaskNumber(serialNumber);
                if( isEmptyTaskNumber() )
                    return InvalidNumber;
            }
        }

        synchronized (lock) {
            ++mCount;
        }

        Integer taskNumber = mNumTaskQueue.peek();
        if (taskNumber == null) {
            return InvalidNumber;
        }

        mCurrentTaskNumber = taskNumber;

        return mCurrentTaskNumber;
    }

    private void pushExpiredItem(int serialNumber)
    {
        synchronized (lock) {
            mExpiredList.add(serialNumber);
        }
    }

    /**
     * Removes by value rather than by position, and any removal resets the shared poll counter so
     * the next head gets a fresh budget.
     */
    public void removeTaskNumber(Integer taskNumber) {
        synchronized (lock) {
            mNumTaskQueue.remove(taskNumber);
            mCount = 0;
        }
    }

    // Wait for the serial number released, until the serial number equal your own.
    public boolean waitForSerialNumber(int serialNumber) {
        while (!isEmptyTaskNumber()) {
            int yieldNumber = peekTaskNumber();
            if (serialNumber == yieldNumber) {
                // Removing the number lets the next holder in the queue proceed; the method then
                // returns false.
                removeTaskNumber(yieldNumber);
                break;
            }
            else if( checkExpiredNum(serialNumber) )
            {
                // Checking the expired list removes the entry, so each expired number yields true
                // only once.
                Log.e(TAG, "Error: The SerialNumber("+ serialNumber +") is expired. thread suspend.");
                return true;
            }
            else {
                Thread.yield();
            }
        }
        // Also false when the queue empties before this number reaches the head, for example after
        // release().
        return false;
    }
}
