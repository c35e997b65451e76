package com.obravio.vridge.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;

/**
 * Camera permission checks and the dialog shown when the camera cannot be opened.
 */
public class ErrorDialog {
    // Any request code works; the activity hands the result to its permission listeners.
    private static final int CAMERA_REQUEST = 1;

    public static boolean hasCameraPermission(Activity activity) {
        return activity.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestCameraPermission(Activity activity) {
        activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST);
    }

    /**
     * May be called from the GL thread, so the dialog is built on the UI thread.
     */
    public static void showCameraAccessError(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle("Camera")
                        .setMessage("The camera could not be opened. Close other apps that use it and check the camera permission.")
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        });
    }
}
