// Stand-in for the OEM config app vive.wave.vr.oem (.data.config.VRConfigService, the client's
// app.mivelio.OemConfigService with descriptor h.a.a.a.a.OemConfigService): answers by transaction code:
// 1 config string by key, 2 and 3 the virtual wall tile and camera images, 4 to 6 the wall's tile and
// camera scales and extend height.
package com.htc.vr.host;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OemConfigApp extends Binder {
    public final Map<String, String> config = new HashMap<String, String>();
    public Bitmap wallTile, wallCamera;
    public float scaledTile, scaledCamera, extendHeight;
    /** Each call, in order: the key asked for, or the code. */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code < 1 || code > 6) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface("h.a.a.a.a.OemConfigService");
        reply.writeNoException();
        if (code == 1) {
            String key = data.readString();
            calls.add(key);
            reply.writeString(config.get(key));
            return true;
        }
        calls.add("code " + code);
        if (code == 2 || code == 3) {
            Bitmap image = code == 2 ? wallTile : wallCamera;
            reply.writeInt(image != null ? 1 : 0);
            if (image != null) {
                image.writeToParcel(reply, 0);
            }
        } else {
            reply.writeFloat(code == 4 ? scaledTile : code == 5 ? scaledCamera : extendHeight);
        }
        return true;
    }
}
