// Stand-in for the VR runtime server app com.htc.vr.core.server: the binder its VRService hands
// to clients (IVRService, IVRService_api1, IVRServiceExtension_api1), answering by transaction
// code, plus its calls back into the client token. makeConnection hands out the reading end of a pipe on which
// the runtime wrote its greeting. The OEM config app is unbindable unless `oem` holds its stand-in.
package com.htc.vr.core.server;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import app.mivelio.VRClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.shadows.ShadowChoreographer;

import static org.robolectric.Shadows.shadowOf;

public class VRRuntime {
    public static final ComponentName SERVICE =
            new ComponentName("com.htc.vr.core.server", "com.htc.vr.core.server.VRService");
    public static final ComponentName OEM =
            new ComponentName("vive.wave.vr.oem", "vive.wave.vr.oem.data.config.VRConfigService");

    public int minApi = 1;
    public int maxApi = 1;
    public String apiVersion = "2.1.0";
    /** Answers of getConfig; a missing key answers null. */
    public final Map<String, String> config = new HashMap<String, String>();
    /** Controller model zips by index; a missing index answers "no descriptor". */
    public final Map<Integer, byte[]> models = new HashMap<Integer, byte[]>();
    /** What each call did, named by what it does (the client's log names), in order. */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    /** Registered client tokens; callbacks go to the latest one still registered. */
    public final List<IBinder> clients = new ArrayList<IBinder>();
    /** The registration bundle of the last registerClient. */
    public Bundle clientInfo;
    /** The OEM config app's binder (com.htc.vr.host.OemConfigApp), or null when it is not installed. */
    public IBinder oem;
    private int connections = 0;

    public void install(Application app) {
        shadowOf(app).setComponentNameAndServiceForBindService(SERVICE, service);
        if (oem != null) {
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(OEM), OEM, oem);
        } else {
            shadowOf(app).declareComponentUnbindable(OEM);
        }
        // The runtime app's overlay service manager, which the VR activity's overlay decorator binds.
        VROverlayServiceManager.install(app);
        // The display's vsync follows the clock, as on a device: VRDispVsync reposts its frame
        // callback on every frame, which would otherwise keep an idle main looper busy forever.
        ShadowChoreographer.setPaused(true);
    }

    public void serverReady(boolean hasExternalDisplay, boolean dimScreen) throws RemoteException {
        VRClient.VRClientStub.asInterface(clients.get(clients.size() - 1)).serverReady(hasExternalDisplay, dimScreen);
    }

    public void finishActivity() throws RemoteException {
        VRClient.VRClientStub.asInterface(clients.get(clients.size() - 1)).finishActivity();
    }

    private final Binder extension = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 1) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface("com.htc.vr.core.IVRServiceExtension_api1");
            int index = data.readInt();
            calls.add("getAssetDescriptor " + index);
            byte[] zip = models.get(index);
            reply.writeNoException();
            if (zip == null) {
                reply.writeInt(0);
                return true;
            }
            try {
                File file = File.createTempFile("model", ".zip");
                file.deleteOnExit();
                FileOutputStream out = new FileOutputStream(file);
                out.write(zip);
                out.close();
                ParcelFileDescriptor pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                reply.writeInt(1);
                new AssetFileDescriptor(pfd, 0, zip.length).writeToParcel(reply, 0);
                // The reply holds its own descriptor; Robolectric lets only one copy be open.
                pfd.close();
            } catch (IOException e) {
                throw new RemoteException(e.toString());
            }
            return true;
        }
    };

    private final Binder api1 = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code < 1 || code > 11) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface("com.htc.vr.core.IVRService_api1");
            switch (code) {
                case 1:
                    calls.add("getApiVersion");
                    reply.writeNoException();
                    reply.writeString(apiVersion);
                    return true;
                case 2:
                    calls.add("getExtension");
                    reply.writeNoException();
                    reply.writeStrongBinder(extension);
                    return true;
                case 8:
                    calls.add("makeConnection");
                    reply.writeNoException();
                    reply.writeInt(1);
                    com.htc.vr.host.NativeRuntime.pipe("runtime " + apiVersion + " connection " + (++connections))
                            .writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                case 9:
                    String key = data.readString();
                    calls.add("getConfig " + key);
                    reply.writeNoException();
                    reply.writeString(config.get(key));
                    return true;
                default:
                    break;
            }
            IBinder token = data.readStrongBinder();
            switch (code) {
                case 3:
                    calls.add("startServer validate=" + (data.readInt() != 0));
                    break;
                case 4:
                    calls.add("stopServer");
                    break;
                case 5:
                    calls.add("suspendServer");
                    break;
                case 6:
                    calls.add("resumeServer");
                    break;
                case 7:
                    calls.add("notifyClientFocused " + (data.readInt() != 0));
                    break;
                case 10:
                    clients.add(token);
                    clientInfo = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    calls.add("registerClient APILevel=" + clientInfo.getInt("APILevel")
                            + " validate=" + clientInfo.getBoolean("validate"));
                    break;
                case 11:
                    calls.add("unregisterClient");
                    clients.remove(token);
                    break;
            }
            reply.writeNoException();
            return true;
        }
    };

    private final Binder service = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code < 1 || code > 3) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface("com.htc.vr.core.IVRService");
            reply.writeNoException();
            if (code == 1) {
                reply.writeInt(minApi);
            } else if (code == 2) {
                reply.writeInt(maxApi);
            } else {
                int api = data.readInt();
                calls.add("getApi " + api);
                reply.writeStrongBinder(api == 1 ? api1 : null);
            }
            return true;
        }
    };
}
