import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.htc.vr.core.server.VRDashboardShell;
import com.htc.vr.core.server.VROverlayServiceManager;
import com.htc.vr.host.ShadowVRPlatform;
import com.htc.vr.sdk.VROverlayServiceManagerDecorator;
import com.htc.vr.sdk.overlay.VROverlay;
import com.htc.vr.sdk.overlay.VROverlayParams;
import com.htc.vr.sdk.overlay.VROverlayService;
import com.htc.vr.sdk.overlay.VROverlayType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Paths;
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
 * bitmaps painted since the last line (overlay id or dashboard tab, size), the clicks and key codes the views got.
 * Commands: type T (the runtime starts the overlay app; on each resume it takes an overlay of type T), show, hide,
 * position X Y Z, ray U V DEVICE (v from the bottom, device -1 is gaze), press [DEVICE], release [DEVICE] (the
 * trigger, from that device or with none named), key CODE, pause, resume.
 */
@RunWith(RobolectricTestRunner.class)
public class OverlayExample {
    /** The overlay app: a TextView and a Button in an overlay of the asked type. */
    public static class ExampleService extends VROverlayService {
        static int type;
        static ExampleService running;
        static final List<String> received = new ArrayList<>();
        LinearLayout view;

        @Override
        public void onCreate() {
            super.onCreate();
            running = this;
            view = new LinearLayout(this);
            view.setOrientation(LinearLayout.VERTICAL);
            TextView text = new TextView(this);
            text.setText("Allow?");
            view.addView(text, new LinearLayout.LayoutParams(240, 60));
            Button ok = new Button(this);
            ok.setText("OK");
            ok.setOnClickListener(v -> received.add("click OK"));
            view.addView(ok, new LinearLayout.LayoutParams(240, 100));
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

    @Test
    public void run() throws Exception {
        VROverlayServiceManager manager = VROverlayServiceManager.install(RuntimeEnvironment.getApplication());
        VRDashboardShell shell = new VRDashboardShell();
        manager.setDashboardService(shell);
        VROverlayServiceManagerDecorator activity = new VROverlayServiceManagerDecorator();
        activity.onCreate(Robolectric.buildActivity(Activity.class).setup().get(), null);
        shadowOf(getMainLooper()).idle();
        activity.onVRActivityResume();
        activity.onVROverlayResume();
        Map<Object, Bitmap> painted = new HashMap<>();

        for (String line : Files.readAllLines(Paths.get(System.getProperty("script", "examples/overlay.script")))) {
            String[] w = line.trim().split("\\s+");
            Object result = "done";
            switch (w[0]) {
                case "type":
                    ExampleService.type = Integer.parseInt(w[1]);
                    manager.startVROverlayService("com.obravio.vridgefocus", ExampleService.class.getName());
                    shadowOf(getMainLooper()).idle();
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
                default:
                    continue; // blank line or comment
            }
            // Let the service's queued sends and the posted clicks finish.
            if (ExampleService.running != null)
                ReflectionHelpers.<ExecutorService>getField(ExampleService.running, "mExecutor").submit(() -> { }).get();
            shadowOf(getMainLooper()).idle();

            StringBuilder out = new StringBuilder(line.trim()).append(": ").append(result);
            Map<Object, Bitmap> now = new HashMap<>(ShadowVRPlatform.getOverlays());
            if (shell.getTab(0) != null)
                now.put("dashboard tab", shell.getTab(0));
            for (Map.Entry<Object, Bitmap> e : now.entrySet())
                if (painted.put(e.getKey(), e.getValue()) != e.getValue())
                    out.append(", painted ").append(e.getKey() instanceof String ? e.getKey() : "overlay " + e.getKey())
                            .append(' ').append(e.getValue().getWidth()).append('x').append(e.getValue().getHeight());
            for (String r : ExampleService.received)
                out.append(", ").append(r);
            ExampleService.received.clear();
            System.out.println(out);
        }
    }
}
