/*
 * Static bridge between the native vrcore library and the app. It loads the library, builds a
 * device connector from the activity's application context, and initializes native code. It then
 * serves server launch, server shutdown and connection requests. Connections come from an Actions
 * object supplied through setActions, and makeConnection blocks until one is set. Activity resume
 * and pause reach native code as the client's active state.
 */
package com.htc.vr.sdk;

import android.app.Activity;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import app.mivelio.DeviceConnector;

public class VRCoreBridge {

    private static final String TAG = "VRCORE";

    private static Object sActionsLock = new Object();
    private static Actions sActions;
    private static DeviceConnector sDeviceConnector;

    static {
        System.loadLibrary("vrcore");
    }

    public static void notifyActivityCreate(Activity activity) {
        Log.i(TAG, "VRCoreBridge.notifyActivityCreate");
        sDeviceConnector = new DeviceConnector(activity.getApplicationContext());
        nativeInit();
    }

    /**
     * Publishing under the lock and then calling notifyAll wakes any thread blocked in
     * waitActions.
     */
    static void setActions(Actions actions) {
        synchronized (sActionsLock) {
            sActions = actions;
            sActionsLock.notifyAll();
        }
    }

    private static void waitActions() {
        synchronized (sActionsLock) {
            // The loop re-checks after spurious wakeups; an interrupt is only logged, and the wait
            // resumes.
            while (sActions == null) {
                try {
                    sActionsLock.wait();
                } catch (InterruptedException e) {
                    Log.e(TAG, "exception", e);
                }
            }
        }
    }

    /**
     * Relies on notifyActivityCreate having created sDeviceConnector.
     */
    private static int launchServer(String serviceName) {
        return sDeviceConnector.launchServer(serviceName);
    }

    private static void shutdownServer(String serviceName) {
        sDeviceConnector.shutdownServer(serviceName);
    }

    private static synchronized int makeConnection() {
        waitActions();
        ParcelFileDescriptor pfd = sActions.makeConnection();
        // detachFd hands the raw descriptor to the caller, who then owns closing it; -1 means no
        // connection was made.
        return (pfd != null) ? pfd.detachFd() : -1;
    }

    private static native void nativeInit();

    private static native void nativeSetClientActive(boolean active);

    static void notifyActivityResume() {
        nativeSetClientActive(true);
    }

    static void notifyActivityPause() {
        nativeSetClientActive(false);
    }

    interface Actions {
        ParcelFileDescriptor makeConnection();
    }
}
