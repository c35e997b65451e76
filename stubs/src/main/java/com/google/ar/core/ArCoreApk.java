// Stand-in for ARCore's install check (com.google.ar.core.ArCoreApk): ARCore counts as installed when the package
// com.google.ar.core is; the first availability check is still pending, as ARCore's own is. An install request
// opens ARCore's store page.
package com.google.ar.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class ArCoreApk {
    static final String PACKAGE = "com.google.ar.core";

    private static final ArCoreApk instance = new ArCoreApk();
    private boolean checked;

    public enum Availability {
        UNKNOWN_CHECKING, SUPPORTED_NOT_INSTALLED, SUPPORTED_INSTALLED;

        public boolean isSupported() {
            return this != UNKNOWN_CHECKING;
        }
    }

    public enum InstallStatus {
        INSTALLED, INSTALL_REQUESTED
    }

    public static ArCoreApk getInstance() {
        return instance;
    }

    public synchronized Availability checkAvailability(Context context) {
        if (!checked) {
            checked = true;
            return Availability.UNKNOWN_CHECKING;
        }
        return isInstalled(context) ? Availability.SUPPORTED_INSTALLED : Availability.SUPPORTED_NOT_INSTALLED;
    }

    public InstallStatus requestInstall(Activity activity, boolean userRequestedInstall) {
        if (isInstalled(activity)) {
            return InstallStatus.INSTALLED;
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE)));
        return InstallStatus.INSTALL_REQUESTED;
    }

    static boolean isInstalled(Context context) {
        return installedVersion(context) >= 0;
    }

    /** The installed ARCore APK's version code, -1 when it isn't installed. */
    @SuppressWarnings("deprecation")
    static int installedVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(PACKAGE, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }
}
