// Stand-in for the camera sensor behind Robolectric's capture session: a repeating request's target surfaces
// get one image each time expose() is called, until the session closes.
package com.htc.vr.host;

import android.graphics.Canvas;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.os.Handler;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@Implements(CameraCaptureSessionImpl.class)
public class ShadowCameraSession extends ShadowCameraCaptureSessionImpl {
    private static final List<Surface> targets = new ArrayList<Surface>();

    @Implementation
    protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback,
            Handler handler) throws CameraAccessException {
        Collection<Surface> surfaces = ReflectionHelpers.callInstanceMethod(request, "getTargets");
        synchronized (targets) {
            targets.addAll(surfaces);
        }
        return super.setRepeatingRequest(request, callback, handler);
    }

    @Implementation
    protected void close() {
        synchronized (targets) {
            // The target list is static, so closing any one session stops exposure for the targets
            // of every session, whereas a real close ends only its own session's requests.
            targets.clear();
        }
        super.close();
    }

    /** Takes one picture into every streaming target; returns how many got one. */
    public static int expose() {
        synchronized (targets) {
            for (Surface surface : targets) {
                Canvas canvas = surface.lockCanvas(null);
                surface.unlockCanvasAndPost(canvas);
            }
            return targets.size();
        }
    }

    @Resetter
    public static void resetTargets() {
        synchronized (targets) {
            targets.clear();
        }
    }
}
