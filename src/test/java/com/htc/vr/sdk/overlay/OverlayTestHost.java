package com.htc.vr.sdk.overlay;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.htc.vr.core.server.VROverlayServiceManager;
import com.htc.vr.sdk.VROverlayServiceManagerDecorator;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The overlay services' side of the world for the tests: the runtime manager stand-in and a resumed VR activity
 * with its real decorator joined to it (what it paints: ShadowVRPlatform).
 */
class OverlayTestHost {
    final VROverlayServiceManager manager = VROverlayServiceManager.install(RuntimeEnvironment.getApplication());
    final Activity owner = Robolectric.buildActivity(Activity.class).setup().get();
    final VROverlayServiceManagerDecorator activity = new VROverlayServiceManagerDecorator();

    /** The overlay type TypeService asks for when the activity resumes. */
    static int type = 1;

    public static class TypeService extends VROverlayService {
        VROverlay overlay;

        @Override
        protected void onVROverlayResume() {
            overlay = getVROverlay(new VROverlayParams(new VROverlayType(type)));
        }
    }

    public static class DashService extends VRDashboardService {
    }

    OverlayTestHost() throws Exception {
        activity.onCreate(owner, null);
        shadowOf(getMainLooper()).idle();
        activity.onVRActivityResume();
        activity.onVROverlayResume();
    }

    <T extends VROverlayService> T start(Class<T> service, int overlayType) {
        type = overlayType;
        T s = Robolectric.buildService(service).create().get();
        shadowOf(getMainLooper()).idle();
        return s;
    }

    /** Waits for the sends queued on the service's executor. */
    static void drain(VROverlayService service) throws Exception {
        service.mExecutor.submit(() -> { }).get();
    }

    /** A 200 x 200 px column of two 200 x 100 px buttons, measured and laid out. */
    LinearLayout twoButtons(View.OnClickListener click) {
        LinearLayout column = new LinearLayout(owner);
        column.setOrientation(LinearLayout.VERTICAL);
        for (String text : new String[]{"top", "bottom"}) {
            Button b = new Button(owner);
            b.setText(text);
            b.setOnClickListener(click);
            column.addView(b, new LinearLayout.LayoutParams(200, 100));
        }
        column.measure(0, 0);
        column.layout(0, 0, 200, 200);
        return column;
    }
}
