// Stand-in for the compositor side of the native library vr_jni (VRPlatform's overlay natives): it keeps a copy of the
// latest bitmap painted for each overlay and for the dashboard (the decorator recycles its own right after the call),
// the gaze ring frame last set, and counts the loading animation's frames. nativeOverlayInit hands the platform to
// the native side (NativeRuntime.platform); virtual displays get ids counting from 1; the attributes the config
// connector pushes are kept as text (the real native reads their fields by name). The rest stay Robolectric no-ops.
package com.htc.vr.host;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.view.Surface;

import com.htc.vr.sdk.VRConfigServiceConnector;
import com.htc.vr.sdk.VRPlatform;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@Implements(VRPlatform.class)
public class ShadowVRPlatform {
    private static final Map<Integer, Bitmap> overlays = new HashMap<>();
    private static Bitmap dashboard, gaze;
    private static int loadingFrames;
    /** Mirror type of each virtual display native feeds, by id; and what the config connector pushed, in order. */
    public static final Map<Integer, Integer> virtualDisplays = new TreeMap<>();
    public static final List<String> pushed = new ArrayList<>();
    private static int lastDisplay;

    @RealObject
    private VRPlatform self;

    @Resetter
    public static synchronized void reset() {
        overlays.clear();
        dashboard = gaze = null;
        loadingFrames = 0;
        virtualDisplays.clear();
        pushed.clear();
        lastDisplay = 0;
    }

    @Implementation
    protected int nativeOverlayInit(AssetManager assets) {
        NativeRuntime.platform = self;
        return 0;
    }

    @Implementation
    protected static synchronized int nativeVirtualDisplayAdd(Surface surface, int mirrorType) {
        virtualDisplays.put(++lastDisplay, mirrorType);
        return lastDisplay;
    }

    @Implementation
    protected static synchronized void nativeVirtualDisplayRemove(int id) {
        virtualDisplays.remove(id);
    }

    private static synchronized void push(String name, Object attr) {
        StringBuilder sb = new StringBuilder(name);
        for (Field f : attr.getClass().getFields()) {
            if (f.getName().startsWith("__")) {
                continue; // Robolectric's own
            }
            try {
                Object v = f.get(attr);
                sb.append(' ').append(f.getName()).append('=')
                        .append(v instanceof float[] ? Arrays.toString((float[]) v) : String.valueOf(v));
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        pushed.add(sb.toString());
    }

    @Implementation
    protected static void nativeSetOverlayAttributeClass(VRConfigServiceConnector.OverlayAttribute a) {
        push("overlay", a);
    }

    @Implementation
    protected static void nativeSetControllerPointAttributeClass(VRConfigServiceConnector.ControllerPointAttribute a) {
        push("point", a);
    }

    @Implementation
    protected static void nativeSetControllerBeamAttributeClass(VRConfigServiceConnector.ControllerBeamAttribute a) {
        push("beam", a);
    }

    @Implementation
    protected static void nativeSetControllerArmModeAttributeClass(VRConfigServiceConnector.ControllerArmModelAttribute a) {
        push("arm", a);
    }

    @Implementation
    protected static void nativeSetStencilMeshAttribute(VRConfigServiceConnector.StencilMeshConfigAttribute a) {
        push("stencilmesh", a);
    }

    @Implementation
    protected static void nativeSetPerformanceAttribute(VRConfigServiceConnector.PerformanceConfigAttribute a) {
        push("performance", a);
    }

    @Implementation
    protected static void nativeSetWatchDogConfig(VRConfigServiceConnector.WatchDogConfig a) {
        push("watchdog", a);
    }

    @Implementation
    protected static synchronized void nativeSetControllerTranslation(float x, float y, float z) {
        pushed.add("controller translation " + x + " " + y + " " + z);
    }

    @Implementation
    protected static synchronized void nativeCustomizeChaperone(Bitmap outer, Bitmap inner, float range,
            float fadeDistance, float frequency) {
        pushed.add("chaperone " + (outer == null ? "-" : outer.getWidth() + "x" + outer.getHeight()) + " "
                + (inner == null ? "-" : inner.getWidth() + "x" + inner.getHeight()) + " " + range + " "
                + fadeDistance + " " + frequency);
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
