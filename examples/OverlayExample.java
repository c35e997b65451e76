import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.htc.vr.core.server.VRDashboardShell;
import com.htc.vr.core.server.VROverlayServiceManager;
import com.htc.vr.core.server.VRRuntime;
import com.htc.vr.host.NativeRuntime;
import com.htc.vr.host.ShadowVRPlatform;
import com.htc.vr.sdk.VRActivity;
import com.htc.vr.sdk.VROverlayServiceManagerDecorator;
import com.htc.vr.sdk.overlay.VRDashboardService;
import com.htc.vr.sdk.overlay.VROverlay;
import com.htc.vr.sdk.overlay.VROverlayBlendColor;
import com.htc.vr.sdk.overlay.VROverlayParams;
import com.htc.vr.sdk.overlay.VROverlayService;
import com.htc.vr.sdk.overlay.VROverlayType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * A VR activity (its overlay decorator) and an overlay app's service, joined by the runtime's overlay manager.
 * Reads the script named by -Dscript, one command a line, and prints what came back: the call's result, the
 * bitmaps painted since the last line (overlay id, dashboard or dashboard tab, size), the gaze ring frame and the
 * count of loading frames when they change, the clicks and key codes the views got.
 * Commands: type T (the runtime (re)starts the overlay app; on each resume it takes an overlay of type T), show,
 * hide, position X Y Z, blend R G B, alpha A, ray U V DEVICE (v from the bottom, device -1 is gaze), press [DEVICE],
 * release [DEVICE] (the trigger, from that device or with none named), key CODE, pause, resume, dashboard (the
 * runtime starts the dashboard app), ready (native: the activity is ready to draw), lost, found (native: head
 * tracking lost, regained), wait MS.
 */
@RunWith(RobolectricTestRunner.class)
public class OverlayExample {
    public static class ExampleVRActivity extends VRActivity {
    }

    static final List<String> received = new ArrayList<>();

    /** The apps' view: a TextView and a Button. */
    static LinearLayout okView(Context context) {
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(context);
        text.setText("Allow?");
        view.addView(text, new LinearLayout.LayoutParams(240, 60));
        Button ok = new Button(context);
        ok.setText("OK");
        ok.setOnClickListener(v -> received.add("click OK"));
        view.addView(ok, new LinearLayout.LayoutParams(240, 100));
        return view;
    }

    /** The overlay app: the view in an overlay of the asked type. */
    public static class ExampleService extends VROverlayService {
        static int type;
        static ExampleService running;
        LinearLayout view;

        @Override
        public void onCreate() {
            super.onCreate();
            running = this;
            view = okView(this);
        }

        @Override
        protected void onVROverlayResume() {
            VROverlay overlay = getVROverlay(new VROverlayParams(new VROverlayType(type)));
            if (overlay != null)
                overlay.setOverlayOnKeyboardEventListener(view, (code, mod) -> received.add("key " + code));
        }

        VROverlay overlay() {
            return getVROverlay();
        }
    }

    /** The dashboard app: the view on its dashboard. */
    public static class DashboardApp extends VRDashboardService {
        static DashboardApp running;
        Object shown = "not resumed";

        @Override
        public void onCreate() {
            super.onCreate();
            running = this;
        }

        @Override
        protected void onVROverlayResume() {
            super.onVROverlayResume();
            shown = getDashboard().showOverlay(okView(this));
        }
    }

    /** Calls the current overlay's public method of that name, which not every type has. */
    private static Object call(String method, Class<?>[] types, Object... args) throws Exception {
        VROverlay overlay = ExampleService.running == null ? null : ExampleService.running.overlay();
        if (overlay == null)
            return "no overlay";
        try {
            return overlay.getClass().getMethod(method, types).invoke(overlay, args);
        } catch (NoSuchMethodException e) {
            return overlay.getClass().getSimpleName() + " has no " + method;
        } catch (InvocationTargetException e) {
            return e.getCause();
        }
    }

    /** The loading animation as the runtime's config holds it: three frames, Base64 PNGs in JSON. */
    private static String loadingFrames() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String frame = "\"" + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP) + "\"";
        return "{\"Loading\":[" + String.join(",", frame, frame, frame) + "]}";
    }

    /**
     * The main looper runs for a few display frames: the vsync follows the clock, and a view's redraw holds the
     * other messages until its frame.
     */
    private static void frames() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    @Test
    public void run() throws Exception {
        VRRuntime runtime = new VRRuntime();
        runtime.config.put("Loading", loadingFrames());
        runtime.install(RuntimeEnvironment.getApplication());
        // The runtime's overlay manager, installed again to be reached from here.
        VROverlayServiceManager manager = VROverlayServiceManager.install(RuntimeEnvironment.getApplication());
        VRDashboardShell shell = new VRDashboardShell();
        manager.setDashboardService(shell);
        // The VR activity starts and the runtime verifies the VR environment; its platform's overlay decorator
        // joins the manager when the overlays resume.
        Robolectric.buildActivity(ExampleVRActivity.class).create().start().resume();
        shadowOf(getMainLooper()).idle();
        runtime.serverReady(false, false);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        VROverlayServiceManagerDecorator activity = ReflectionHelpers.getField(NativeRuntime.platform, "mConnector");
        activity.onVROverlayResume();
        Map<Object, Bitmap> painted = new HashMap<>();
        Bitmap gaze = null;
        int loading = 0;

        for (String line : Files.readAllLines(Paths.get(System.getProperty("script", "examples/overlay.script")))) {
            String[] w = line.trim().split("\\s+");
            Object result = "done";
            switch (w[0]) {
                case "type":
                    ExampleService.type = Integer.parseInt(w[1]);
                    manager.stopVROverlayService("com.obravio.vridgefocus", ExampleService.class.getName());
                    manager.startVROverlayService("com.obravio.vridgefocus", ExampleService.class.getName());
                    frames();
                    VROverlay overlay = ExampleService.running.overlay();
                    result = overlay == null ? "no overlay" : overlay.getClass().getSimpleName();
                    break;
                case "show":
                    result = call("showOverlay", new Class<?>[]{View.class}, ExampleService.running.view);
                    break;
                case "hide":
                    result = call("hideOverlay", new Class<?>[0]);
                    break;
                case "position":
                    double[] p = {Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3])};
                    result = call("setOverlayFixedPosition", new Class<?>[]{double[].class}, p);
                    if (result instanceof String)
                        result = call("setOverlayAbsolutePosition", new Class<?>[]{double[].class}, p);
                    break;
                case "blend":
                    result = call("setBlendOverlayColor", new Class<?>[]{float.class, float.class, float.class},
                            Float.parseFloat(w[1]), Float.parseFloat(w[2]), Float.parseFloat(w[3]));
                    Object c = call("getBlendOverlayColor", new Class<?>[0]);
                    result += ", colour " + (c instanceof VROverlayBlendColor ? ((VROverlayBlendColor) c).getRed() + " "
                            + ((VROverlayBlendColor) c).getGreen() + " " + ((VROverlayBlendColor) c).getBlue() : c);
                    break;
                case "alpha":
                    result = call("setBlendOverlayAlpha", new Class<?>[]{float.class}, Float.parseFloat(w[1]))
                            + ", alpha " + call("getBlendOverlayAlpha", new Class<?>[0]);
                    break;
                case "ray":
                    activity.onRayEvent(-1, Float.parseFloat(w[1]), Float.parseFloat(w[2]), Integer.parseInt(w[3]));
                    break;
                case "press":
                case "release":
                    int event = w[0].equals("press") ? 200 : 201;
                    if (w.length > 1)
                        activity.onButtonEvent(event, 17, Integer.parseInt(w[1]));
                    else
                        activity.onButtonEvent(event, 17);
                    break;
                case "key":
                    result = call("sendKeyboardViewKeyCode", new Class<?>[]{int.class, int[].class},
                            Integer.parseInt(w[1]), new int[0]);
                    break;
                case "pause":
                    activity.onVRActivityPause();
                    break;
                case "resume":
                    activity.onVRActivityResume();
                    activity.onVROverlayResume();
                    break;
                case "dashboard":
                    manager.startVROverlayService("com.obravio.vridgefocus", DashboardApp.class.getName());
                    frames();
                    result = DashboardApp.running.shown;
                    break;
                case "ready":
                    NativeRuntime.platform("triggerClientReady");
                    break;
                case "lost":
                case "found":
                    NativeRuntime.platform("onHMDLostTracking", w[0].equals("lost"));
                    break;
                case "wait":
                    // Real time passes (the gaze timer, the loading animation) with the main looper running.
                    long end = System.currentTimeMillis() + Long.parseLong(w[1]);
                    while (System.currentTimeMillis() < end) {
                        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
                        Thread.sleep(10);
                    }
                    break;
                default:
                    continue; // blank line or comment
            }
            // Let the services' queued sends and the posted clicks finish.
            for (VROverlayService service : new VROverlayService[]{ExampleService.running, DashboardApp.running})
                if (service != null)
                    ReflectionHelpers.<ExecutorService>getField(service, "mExecutor").submit(() -> { }).get();
            frames();

            StringBuilder out = new StringBuilder(line.trim()).append(": ").append(result);
            Map<Object, Bitmap> now = new HashMap<>(ShadowVRPlatform.getOverlays());
            if (ShadowVRPlatform.getDashboard() != null)
                now.put("dashboard", ShadowVRPlatform.getDashboard());
            if (shell.getTab(0) != null)
                now.put("dashboard tab", shell.getTab(0));
            for (Map.Entry<Object, Bitmap> e : now.entrySet())
                if (painted.put(e.getKey(), e.getValue()) != e.getValue())
                    out.append(", painted ").append(e.getKey() instanceof String ? e.getKey() : "overlay " + e.getKey())
                            .append(' ').append(e.getValue().getWidth()).append('x').append(e.getValue().getHeight());
            if (ShadowVRPlatform.getGaze() != gaze) {
                gaze = ShadowVRPlatform.getGaze();
                List<Bitmap> ring =
                        ReflectionHelpers.getStaticField(VROverlayServiceManagerDecorator.class, "mGazeAnimation");
                int percent = 0;
                while (percent < ring.size() && ring.get(percent) != gaze)
                    percent++;
                out.append(", gaze ").append(percent).append('%');
            }
            if (ShadowVRPlatform.getLoadingFrames() != loading)
                out.append(", loading ").append(loading = ShadowVRPlatform.getLoadingFrames()).append(" frames");
            for (String r : received)
                out.append(", ").append(r);
            received.clear();
            System.out.println(out);
        }
    }
}
