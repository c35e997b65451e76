import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.htc.vr.core.server.VROverlayServiceManager;
import com.htc.vr.sdk.VROverlayServiceManagerDecorator;
import com.htc.vr.sdk.overlay.VRCustomizeOverlay;
import com.htc.vr.sdk.overlay.VRKeyboardOverlay;
import com.htc.vr.sdk.overlay.VROverlay;
import com.htc.vr.sdk.overlay.VROverlayError;
import com.htc.vr.sdk.overlay.VROverlayParams;
import com.htc.vr.sdk.overlay.VROverlayService;
import com.htc.vr.sdk.overlay.VROverlayType;
import com.htc.vr.sdk.overlay.VRSystemDialogOverlay;
import com.htc.vr.sdk.overlay.VRSystemOverlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * A VR activity (its overlay decorator) and an overlay app's service, joined by the runtime's overlay manager.
 * Reads the script named by -Dscript, one command a line, and prints what came back:
 * activity | service TYPE | ray U V DEVICE | press DEVICE | release DEVICE | recenter | pause | resume | destroy.
 */
@RunWith(RobolectricTestRunner.class)
public class OverlayExample {
    /** The overlay app: on each resume it gets an overlay of the asked type and shows two buttons in it. */
    public static class ExampleService extends VROverlayService {
        static int type;
        static ExampleService running;
        final List<String> clicks = new ArrayList<>();
        Button top, bottom;
        VROverlay overlay;
        VROverlayError shown;

        @Override
        public void onCreate() {
            super.onCreate();
            running = this;
        }

        @Override
        protected void onVROverlayResume() {
            overlay = getVROverlay(new VROverlayParams(new VROverlayType(type)));
            LinearLayout view = new LinearLayout(this);
            view.setOrientation(LinearLayout.VERTICAL);
            top = button(view, "top");
            bottom = button(view, "bottom");
            if (overlay instanceof VRSystemDialogOverlay)
                shown = ((VRSystemDialogOverlay) overlay).showOverlay(view);
            else if (overlay instanceof VRKeyboardOverlay)
                shown = ((VRKeyboardOverlay) overlay).showOverlay(view);
            else if (overlay instanceof VRCustomizeOverlay)
                shown = ((VRCustomizeOverlay) overlay).showOverlay(view);
            else if (overlay instanceof VRSystemOverlay)
                shown = ((VRSystemOverlay) overlay).showOverlay(view);
        }

        private Button button(LinearLayout parent, String text) {
            Button b = new Button(this);
            b.setText(text);
            b.setOnClickListener(v -> clicks.add(text));
            parent.addView(b, new LinearLayout.LayoutParams(200, 100));
            return b;
        }

        String hovered() {
            return top.isHovered() ? "top" : bottom.isHovered() ? "bottom" : "none";
        }

        VROverlay current() {
            return getVROverlay();
        }

        VROverlayError recenter() {
            return triggerRecenter();
        }
    }

    @Test
    public void run() throws Exception {
        VROverlayServiceManager manager = VROverlayServiceManager.install(RuntimeEnvironment.getApplication());
        VROverlayServiceManagerDecorator activity = new VROverlayServiceManagerDecorator();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script", "examples/overlay.script")))) {
            String[] w = line.trim().split("\\s+");
            ExampleService s = ExampleService.running;
            switch (w[0]) {
                case "activity":
                    activity.onCreate(Robolectric.buildActivity(Activity.class).setup().get(), null);
                    shadowOf(getMainLooper()).idle();
                    // fall through: the activity resumes
                case "resume":
                    activity.onVRActivityResume();
                    activity.onVROverlayResume();
                    break;
                case "service":
                    ExampleService.type = Integer.parseInt(w[1]);
                    manager.startVROverlayService("com.obravio.vridgefocus", ExampleService.class.getName());
                    shadowOf(getMainLooper()).idle();
                    break;
                case "ray":
                    activity.onRayEvent(-1, Float.parseFloat(w[1]), Float.parseFloat(w[2]), Integer.parseInt(w[3]));
                    break;
                case "press":
                case "release":
                    activity.onButtonEvent(w[0].equals("press") ? 200 : 201, 17, Integer.parseInt(w[1]));
                    shadowOf(getMainLooper()).idle();
                    break;
                case "recenter":
                    System.out.println("recenter: " + s.recenter());
                    continue;
                case "pause":
                    activity.onVRActivityPause();
                    break;
                case "destroy":
                    activity.onDestroy();
                    break;
                default:
                    continue; // blank line or comment
            }
            s = ExampleService.running;
            System.out.println(line.trim() + ": activity " + manager.getVRActivityStatus()
                    + (s == null ? "" : ", overlay " + (s.current() == null ? "none" : s.current().getClass().getSimpleName()
                    + " shown " + s.current().isOverlayShow() + " (" + s.shown + ")") + ", hovered " + s.hovered()
                    + ", clicked " + s.clicks));
        }
    }
}
