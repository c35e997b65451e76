// Stand-in for ARCore's session (com.google.ar.core.Session): needs ARCore installed, at an APK version this SDK works
// with (MIN_APK_VERSION to MAX_APK_VERSION), and a camera; each update reports the phone's pose, which setDevicePose
// moves (identity until then).
package com.google.ar.core;

import android.content.Context;

import com.google.ar.core.exceptions.CameraNotAvailableException;
import com.google.ar.core.exceptions.UnavailableApkTooOldException;
import com.google.ar.core.exceptions.UnavailableArcoreNotInstalledException;
import com.google.ar.core.exceptions.UnavailableSdkTooOldException;

@SuppressWarnings("deprecation")
public class Session {
    /** The ARCore APK versions this SDK works with: older ones must be updated, newer ones need a newer SDK. */
    public static final int MIN_APK_VERSION = 1;
    public static final int MAX_APK_VERSION = 99;

    private static volatile Pose devicePose = Pose.IDENTITY;
    private static volatile boolean deviceTracking = true;

    private boolean resumed;

    public Session(Context context)
            throws UnavailableArcoreNotInstalledException, UnavailableApkTooOldException, UnavailableSdkTooOldException {
        if (!ArCoreApk.isInstalled(context)) {
            throw new UnavailableArcoreNotInstalledException();
        }
        int apkVersion = ArCoreApk.installedVersion(context);
        if (apkVersion < MIN_APK_VERSION) {
            throw new UnavailableApkTooOldException();
        }
        if (apkVersion > MAX_APK_VERSION) {
            throw new UnavailableSdkTooOldException();
        }
    }

    /** Where the phone is and whether ARCore can see enough to track it. */
    public static void setDevicePose(Pose pose, boolean tracking) {
        devicePose = pose;
        deviceTracking = tracking;
    }

    public void setCameraTextureName(int textureId) {
    }

    public void setDisplayGeometry(int rotation, int width, int height) {
    }

    public void configure(Config config) {
    }

    public synchronized void resume() throws CameraNotAvailableException {
        if (android.hardware.Camera.getNumberOfCameras() == 0) {
            throw new CameraNotAvailableException();
        }
        resumed = true;
    }

    public synchronized Frame update() throws CameraNotAvailableException {
        if (!resumed) {
            throw new CameraNotAvailableException();
        }
        return new Frame(new Camera(deviceTracking ? TrackingState.TRACKING : TrackingState.PAUSED, devicePose));
    }

    public synchronized void pause() {
        resumed = false;
    }

    /** Gives the camera and the session's resources back; the session is not used again. */
    public synchronized void close() {
        resumed = false;
    }
}
