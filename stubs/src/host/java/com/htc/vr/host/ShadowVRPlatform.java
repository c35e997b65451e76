// Stand-in for the compositor side of the native library vr_jni (VRPlatform's overlay natives): it keeps a copy of the
// latest bitmap painted for each overlay and for the dashboard (the decorator recycles its own right after the call),
// the gaze ring frame last set, and counts the loading animation's frames. It creates overlays (ids from 1; 0 is the
// dashboard's) and keeps, per id, what the overlay natives set (shown, size, blend colour and alpha, transform type
// and position, pose), answering their getters from it (OverlayUnavailable for an id it has not created), and the
// overlay focus. nativeOverlayInit hands the platform to the native side (NativeRuntime.platform); virtual displays
// get ids counting from 1; the attributes the config connector pushes are kept as text (the real native reads their
// fields by name). The rest stay Robolectric no-ops.
package com.htc.vr.host;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.view.Surface;

import com.htc.vr.sdk.VRConfigServiceConnector;
import com.htc.vr.sdk.VRPlatform;
import com.htc.vr.sdk.overlay.VROverlayError;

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
import java.util.function.Consumer;

@Implements(VRPlatform.class)
public class ShadowVRPlatform {
    private static final Map<Integer, Bitmap> overlays = new HashMap<>();
    private static Bitmap dashboard, gaze;
    private static int loadingFrames;
    /** Mirror type of each virtual display native feeds, by id; and what the config connector pushed, in order. */
    public static final Map<Integer, Integer> virtualDisplays = new TreeMap<>();
    public static final List<String> pushed = new ArrayList<>();
    private static int lastDisplay;

    /** What the overlay natives set on one overlay. */
    public static class Overlay {
        public boolean shown;
        public float width = -1, height = -1, size = -1, alpha = 1;
        public float[] color = {1, 1, 1};
        public int transformType = 2;
        public double[] position = {0, 0, -1}, pose;
    }

    private static final Map<Integer, Overlay> created = new HashMap<>(Map.of(0, new Overlay()));
    private static int lastOverlay;
    private static boolean focus;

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
        created.clear();
        created.put(0, new Overlay());
        lastOverlay = 0;
        focus = false;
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

    /** What the overlay natives set on the overlay, or null when it was not created. */
    public static synchronized Overlay getCreated(int id) {
        return created.get(id);
    }

    public static synchronized boolean hasOverlayFocus() {
        return focus;
    }

    @Implementation
    protected static synchronized int nativeCreateOverlay(int type) {
        created.put(++lastOverlay, new Overlay());
        return lastOverlay;
    }

    @Implementation
    protected static synchronized int nativeRecreateOverlay(int id, int type) {
        return created.containsKey(id) ? id : nativeCreateOverlay(type);
    }

    @Implementation
    protected static synchronized int nativeDestroyOverlay(int id) {
        return id != 0 && created.remove(id) != null ? 0 : VROverlayError.OverlayUnavailable.getValue();
    }

    private static synchronized int set(int id, Consumer<Overlay> change) {
        Overlay o = created.get(id);
        if (o == null)
            return VROverlayError.OverlayUnavailable.getValue();
        change.accept(o);
        return 0;
    }

    @Implementation
    protected static int nativeShowOverlay(int id) {
        return set(id, o -> o.shown = true);
    }

    @Implementation
    protected static int nativeHideOverlay(int id) {
        return set(id, o -> o.shown = false);
    }

    @Implementation
    protected static synchronized boolean nativeIsOverlayShow(int id) {
        return created.containsKey(id) && created.get(id).shown;
    }

    @Implementation
    protected static int nativeSetOverlayWidth(int id, float width) {
        return set(id, o -> o.width = width);
    }

    @Implementation
    protected static int nativeSetOverlayHeight(int id, float height) {
        return set(id, o -> o.height = height);
    }

    @Implementation
    protected static int nativeSetOverlaySize(int id, float size) {
        return set(id, o -> o.size = size);
    }

    @Implementation
    protected static int nativeSetOverlayColor(int id, float r, float g, float b) {
        return set(id, o -> o.color = new float[]{r, g, b});
    }

    @Implementation
    protected static int nativeSetOverlayAlpha(int id, float alpha) {
        return set(id, o -> o.alpha = alpha);
    }

    @Implementation
    protected static synchronized float[] nativeGetOverlayColor(int id) {
        return created.containsKey(id) ? created.get(id).color.clone() : new float[]{-1, -1, -1};
    }

    @Implementation
    protected static synchronized float nativeGetOverlayAlpha(int id) {
        return created.containsKey(id) ? created.get(id).alpha : -1;
    }

    @Implementation
    protected static int nativeSetOverlayTransformAbsolute(int id, double[] position) {
        return set(id, o -> { o.transformType = 1; o.position = position.clone(); });
    }

    @Implementation
    protected static int nativeSetOverlayTransformTrackedDeviceRelative(int id, double[] position) {
        return set(id, o -> { o.transformType = 2; o.position = position.clone(); });
    }

    @Implementation
    protected static int nativeSetOverlayPose(int id, double[] pose) {
        return set(id, o -> o.pose = pose.clone());
    }

    @Implementation
    protected static synchronized int nativeGetOverlayTransformType(int id) {
        return created.containsKey(id) ? created.get(id).transformType : 0;
    }

    /** The fixed position, or null unless the overlay is placed relative to the headset. */
    @Implementation
    protected static synchronized float[] nativeGetOverlayTransformTrackedDeviceRelative(int id) {
        Overlay o = created.get(id);
        if (o == null || o.transformType != 2)
            return null;
        return new float[]{(float) o.position[0], (float) o.position[1], (float) o.position[2]};
    }

    @Implementation
    protected static synchronized int nativeSetOverlayFocus(boolean on) {
        focus = on;
        return 0;
    }
}
