// Stand-in for the Nolo SDK's client (com.caliber.NoloClientLib): reads the headset marker and the two controllers by
// device type; a device nobody set is absent (null). setDevice is what the devices report, as a user moving them would.
package com.caliber;

import android.content.Context;

public class NoloClientLib {
    public static final int HMD = 0;
    public static final int LEFT_CONTROLLER = 1;
    public static final int RIGHT_CONTROLLER = 2;

    private static final Nolo_Pose[] poses = new Nolo_Pose[3];
    private static final Nolo_ControllerStates[] states = new Nolo_ControllerStates[3];
    private static final int[] hapticIntensity = new int[3];
    private static boolean open;

    /** Connects to the Nolo service; true once connected. */
    public static synchronized boolean open(Context context) {
        open = true;
        return true;
    }

    public static synchronized Nolo_Pose getPoseByDeviceType(int deviceType) {
        return open ? poses[deviceType] : null;
    }

    public static synchronized Nolo_ControllerStates getControllerStatesByDeviceType(int deviceType) {
        return open ? states[deviceType] : null;
    }

    /** intensity 0 to 100. */
    public static synchronized void triggerHapticPulse(int deviceType, int intensity) {
        hapticIntensity[deviceType] = intensity;
        android.util.Log.i("Nolo", "device " + deviceType + " vibrates at " + intensity + "%");
    }

    public static synchronized int getLastHapticPulse(int deviceType) {
        return hapticIntensity[deviceType];
    }

    public static synchronized void setDevice(int deviceType, Nolo_Pose pose, Nolo_ControllerStates state) {
        poses[deviceType] = pose;
        states[deviceType] = state;
    }
}
