package com.htc.vr.sdk.overlay;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.htc.vr.core.server.VROverlayServiceManager;
import com.htc.vr.sdk.VROverlayServiceManagerDecorator;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The overlay services' side of the world for the tests: the runtime manager stand-in, a VR activity with its
 * real decorator joined to it, and a recorder around the decorator's callback (it copies each bitmap, which the
 * decorator recycles).
 */
class OverlayTestHost {
    final VROverlayServiceManager manager = VROverlayServiceManager.install(RuntimeEnvironment.getApplication());
    final Activity owner = Robolectric.buildActivity(Activity.class).setup().get();
    final VROverlayServiceManagerDecorator activity = new VROverlayServiceManagerDecorator();
    final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    final List<Bitmap> bitmaps = Collections.synchronizedList(new ArrayList<Bitmap>());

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
        final IVROverlayActivityCallback real = manager.getActivityCallback();
        manager.registerCallbackVersion("2.1.0", (IVROverlayActivityCallback) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{IVROverlayActivityCallback.class}, (p, m, args) -> {
                    calls.add(m.getName());
                    for (Object a : args == null ? new Object[0] : args)
                        if (a instanceof Bitmap)
                            bitmaps.add(((Bitmap) a).copy(Bitmap.Config.ARGB_8888, false));
                    return m.invoke(real, args);
                }));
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
