/*
 * Keeps one NumberDispenser per integer key, so each key has its own serial sequence. Each keyed
 * method looks up the dispenser, creates it on first use, and delegates to it. A single static
 * single-thread executor, created lazily, runs submitted Runnables one at a time in submission
 * order.
 */
package com.htc.vr.sdk.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class NumberDispenserManager {

    private static String TAG = "NumberDispenserManager";
    private static Executor mExecutor;
    private final Object lock = new Object();
    private Map<Integer, NumberDispenser> mNumTaskMap;

    public NumberDispenserManager()
    {
        mNumTaskMap = new HashMap<Integer, NumberDispenser>();

    }

    public static void executeRunable(Runnable command) {
        Executor exec = getExecutorInstance();
        exec.execute(command);
    }

    /**
     * Synchronized on the class, so concurrent first calls create only one executor.
     */
    public static synchronized Executor getExecutorInstance(){

        if (mExecutor == null) {
            mExecutor = Executors.newSingleThreadExecutor();
        }

        return mExecutor;
    }

    public int getTotalCountInQueue() {

        if (mNumTaskMap.isEmpty()){
            return 0;
        }

        int count = 0;
        Iterator<Map.Entry<Integer, NumberDispenser>> entries = mNumTaskMap.entrySet().iterator();
        while(entries.hasNext()) {
            Map.Entry<Integer, NumberDispenser> entry = entries.next();
            count += entry.getValue().getCountInQueue();
        }

        return count;
    }

    public NumberDispenser newNumberDispenser(int key)
    {
        NumberDispenser dispenser = new NumberDispenser();
        synchronized (lock) {
            // put replaces any dispenser already stored under the key, which discards its queue.
            mNumTaskMap.put(key, dispenser);
        }
        return dispenser;
    }

    public NumberDispenser findNumberDispenser(int key) {
        synchronized (lock) {
            // An unknown key gets a fresh dispenser, so lookup succeeds for a new key and its
            // numbering starts at 1.
            if( mNumTaskMap.containsKey(key)) {
                Iterator<Map.Entry<Integer, NumberDispenser>> entries = mNumTaskMap.entrySet().iterator();
                while(entries.hasNext()) {
                    Map.Entry<Integer, NumberDispenser> entry = entries.next();
                    // getKey() returns an Integer that is unboxed here, so keys are compared by
                    // value.
                    if( entry.getKey() == key ) {
                        return entry.getValue();
                    }
                }
            }else {
                // newNumberDispenser takes the same lock again; Java monitors are reentrant, so
                // this nested call does not block.
                return newNumberDispenser(key);
            }
        }

        return null;
    }

    public int getNextSerialNumber( int key )
    {
        NumberDispenser dispenser = findNumberDispenser(key);
        return dispenser.getNextSerialNumber();
    }

    public void popTaskNumber(int key, int serialNumber){
        NumberDispenser dispenser = findNumberDispenser(key);
        dispenser.removeTaskNumber(serialNumber);
    }

    public void release() {
        synchronized (lock){
            Iterator<Map.Entry<Integer, NumberDispenser>> entries = mNumTaskMap.entrySet().iterator();
            while(entries.hasNext()) {
                Map.Entry<Integer, NumberDispenser> entry = entries.next();
                NumberDispenser dispenser = entry.getValue();
                dispenser.release();
            }

            // After this, the next call for any key creates a new dispenser that counts from 1,
            // and threads waiting on an old dispenser find its queue empty and return false.
            mNumTaskMap.clear(); // Release all elements of mNumTaskMap.

        }
    }

    // Wait for the serial number released, until the serial number equal your own.
    public boolean waitForSerialNumber( int key, int serialNumber) {
        NumberDispenser dispenser = findNumberDispenser(key);
        return dispenser.waitForSerialNumber(serialNumber);

    }
}
