// Stand-in for the compositor side of the native library vr_jni (VRPlatform's overlay natives): it keeps a copy of the
// latest bitmap painted for each overlay and for the dashboard (the decorator recycles its own right after the call),
// the gaze ring frame last set, and counts the loading animation's frames. The rest stay Robolectric no-ops.
package com.htc.vr.host;

import android.graphics.Bitmap;

import com.htc.vr.sdk.VRPlatform;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.HashMap;
import java.util.Map;

@Implements(VRPlatform.class)
public class ShadowVRPlatform {
    private static final Map<Integer, Bitmap> overlays = new HashMap<>();
    private static Bitmap dashboard, gaze;
    private static int loadingFrames;

    @Resetter
    public static synchronized void reset() {
        overlays.clear();
        dashboard = gaze = null;
        loadingFrames = 0;
    }

    private static Bitmap copy(Bitmap bitmap) {
        return bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    /** The latest bitmap painted on the overlay, or null. */
    public static synchronized Bitmap getOverlay(int id) {
        return overlays.get(id);
    }

    /** The latest bitmap of each overlay painted so far, by id. */
    public static synchronized Map<Integer, Bitmap> getOverlays() {
        return new HashMap<>(overlays);
    }

    public static synchronized Bitmap getDashboard() {
        return dashboard;
    }

    public static synchronized Bitmap getGaze() {
        return gaze;
    }

    public static synchronized int getLoadingFrames() {
        return loadingFrames;
    }

    @Implementation
    protected static synchronized int nativeSetOverlay(int overlayType, Bitmap bmp) {
        overlays.put(overlayType, copy(bmp));
        return 0;
    }

    @Implementation
    protected static int nativeWaitSetOverlay(int overlayType, Bitmap bmp, int nextFrameSequence) {
        return nativeSetOverlay(overlayType, bmp);
    }

    @Implementation
    protected static synchronized int nativeSetDashboard(Bitmap bmp) {
        dashboard = copy(bmp);
        return 0;
    }

    @Implementation
    protected static int nativeWaitSetDashboard(Bitmap bmp, int nextFrameSequence) {
        return nativeSetDashboard(bmp);
    }

    @Implementation
    protected static synchronized int nativeGazeBitmap(Bitmap bitmap) {
        gaze = bitmap;
        return 0;
    }

    @Implementation
    protected static synchronized int nativeLoadingBitmap(Bitmap bmp) {
        loadingFrames++;
        return 0;
    }
}
