// Stand-in for a plugin app's com.htc.vr.sdk.pluginkit.WVRPluginkitService: each makeSocketConnection hands out
// the reading end of a new pipe on which the plugin has written its greeting ("plugin PACKAGE N").
package com.htc.vr.host;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.htc.vr.sdk.pluginkit.IVRDeviceConnector;

import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

public class PluginApp extends IVRDeviceConnector.Stub {
    private final String mPackage;
    private int mSockets = 0;

    private PluginApp(String packageName) {
        mPackage = packageName;
    }

    /** Makes the plugin package's service bindable. */
    public static void install(Application app, String packageName) {
        ComponentName service = new ComponentName(packageName, "com.htc.vr.sdk.pluginkit.WVRPluginkitService");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(service), service, new PluginApp(packageName));
    }

    @Override
    public synchronized ParcelFileDescriptor makeSocketConnection() throws RemoteException {
        return NativeRuntime.pipe("plugin " + mPackage + " " + (++mSockets));
    }
}
