/*
 * Runs a VR activity subclass against an installed runtime object that records its calls. It
 * checks the order of registration and server lifecycle calls, replay of state on connect, failure
 * messages with delayed finishing, dimming and mirror mode on server ready, and model and config
 * lookups. It also covers the volume-key screenshot, volume stepping and touch-driven viewport
 * offsets. idle advances the main looper's clock, so delays are checked by stepping to just before
 * and just after them.
 */
package com.htc.vr.sdktests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.htc.vr.core.server.VRRuntime;
import com.htc.vr.host.ShadowRenderBase;
import com.htc.vr.host.ShadowVRActivity;
import com.htc.vr.sdk.VRActivity;
import com.htc.vr.sdk.VRActivityDecorator;
import com.htc.vr.sdk.ZipFileUtils;

import app.res.ViewIds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class VRActivityTest {
    public static class App extends VRActivity {
    }

    /**
     * One runtime per test instance; setUp installs it into the application before any activity is
     * built.
     */
    private final VRRuntime runtime = new VRRuntime();

    @Before
    public void setUp() {
        runtime.install(RuntimeEnvironment.getApplication());
    }

    /**
     * idle(0) runs only tasks due now; a larger value also runs tasks delayed up to that many
     * milliseconds.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private App start() {
        // Builds through resume, then runs pending main-looper work so the calls that follow
        // connecting have happened.
        App app = Robolectric.buildActivity(App.class).create().start().resume().get();
        idle(0);
        return app;
    }

    private static String text(App app, int id) {
        return ((TextView) app.findViewById(id)).getText().toString();
    }

    private static KeyEvent key(int action, int code) {
        return new KeyEvent(action, code);
    }

    @Test
    public void startsOnWvrRegistersAndFollowsTheLifecycle() {
        ActivityController<App> c = Robolectric.buildActivity(App.class).create().start().resume();
        idle(0);
        assertFalse(c.get().IsSVRPlatform());
        assertEquals(1, runtime.clientInfo.getInt("APILevel"));
        assertEquals("2.1.0", runtime.clientInfo.getString("buildVersion"));
        c.pause().stop().destroy();
        // Queries, registration and server start come before resume and focus; focus is dropped
        // before suspend, stop and unregister.
        assertEquals(Arrays.asList("getApi 1", "getApiVersion", "registerClient APILevel=1 validate=false",
                "startServer validate=false", "resumeServer", "notifyClientFocused true",
                "notifyClientFocused false", "suspendServer", "stopServer", "unregisterClient"), runtime.calls);
    }

    @Test
    public void connectionReplaysTheStateTheActivityIsIn() {
        // Connected while only created, the server is started, then suspended with focus false; a
        // later start and resume add only the resume and focus calls.
        ActivityController<App> c = Robolectric.buildActivity(App.class).create();
        idle(0);
        assertEquals(Arrays.asList("getApi 1", "getApiVersion", "registerClient APILevel=1 validate=false",
                "startServer validate=false", "suspendServer", "notifyClientFocused false"), runtime.calls);
        runtime.calls.clear();
        c.start().resume();
        assertEquals(Arrays.asList("resumeServer", "notifyClientFocused true"), runtime.calls);
    }

    @Test
    public void unsupportedApiOrFailedBindShowsTheMessageAndFinishesAfter5s() {
        // A server range of 2 to 3 excludes API 1, so getApi 1 is never called and the message
        // appears on both the left and right views.
        runtime.minApi = 2;
        runtime.maxApi = 3;
        App app = start();
        String msg = "Api1 is not supported by the server: min=2 max=3";
        assertEquals(msg, text(app, ViewIds.left));
        assertEquals(msg, text(app, ViewIds.right));
        assertFalse(runtime.calls.contains("getApi 1"));
        // Finishing waits 5 s: it has not happened at 4.9 s and has happened by 5.1 s.
        idle(4900);
        assertFalse(app.isFinishing());
        idle(200);
        assertTrue(app.isFinishing());

        // A service that cannot be bound gives its own message and the same delayed finish.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(VRRuntime.SERVICE);
        App unbound = start();
        assertEquals("Could not bind VRService", text(unbound, ViewIds.left));
        idle(5100);
        assertTrue(unbound.isFinishing());
    }

    @Test
    public void serverReadyDimsTheScreenAndStartsMirrorMode() throws Exception {
        App app = start();
        // With the second argument true, brightness drops to 0 and, 150 ms later, the content
        // frame holds a SurfaceView and an ImageView; with it false, brightness returns to -1, the
        // window default.
        runtime.serverReady(false, true);
        idle(0);
        assertEquals(0f, app.getWindow().getAttributes().screenBrightness, 0f);
        idle(150);
        ViewGroup content = (ViewGroup) app.findViewById(android.R.id.content);
        ViewGroup frame = (ViewGroup) content.getChildAt(0);
        assertTrue(frame.getChildAt(0) instanceof SurfaceView);
        assertTrue(frame.getChildAt(1) instanceof ImageView);

        runtime.serverReady(false, false);
        idle(0);
        assertEquals(-1f, app.getWindow().getAttributes().screenBrightness, 0f);
    }

    @Test
    public void runtimeFinishOrDisconnectClosesTheActivity() throws Exception {
        App app = start();
        // A finish request from the runtime takes effect once the looper runs.
        runtime.finishActivity();
        idle(0);
        assertTrue(app.isFinishing());

        App other = start();
        ServiceConnection conn = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().get(0);
        // A dropped connection finishes the activity only after a delay: not at once, but within
        // 100 ms.
        conn.onServiceDisconnected(VRRuntime.SERVICE);
        assertFalse(other.isFinishing());
        idle(100);
        assertTrue(other.isFinishing());
    }

    @Test
    public void configAndControllerModelComeFromTheRuntime() throws Exception {
        App app = start();
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(zip);
        out.putNextEntry(new ZipEntry("controller.obj"));
        out.write("v 0 0 0".getBytes("UTF-8"));
        out.close();
        // Model 0 is a one-entry zip; the returned descriptor's stream unzips to the same bytes,
        // and model 1, which is absent, gives null.
        runtime.models.put(0, zip.toByteArray());
        AssetFileDescriptor fd = app.getControllerModelFileDescriptor(0);
        ZipFileUtils files = new ZipFileUtils((FileInputStream) fd.createInputStream());
        assertEquals("v 0 0 0", new String(files.fileMap.get("controller.obj"), "UTF-8"));
        assertNull(app.getControllerModelFileDescriptor(1));

        // Before onCreate the decorator answers null; afterwards config lookups reach the runtime
        // at call time, so a value added after connecting is found and an unknown key is null.
        VRActivityDecorator decorator = new VRActivityDecorator(app);
        assertNull(decorator.getConfigData("performance_property"));
        assertNull(decorator.getControllerModelFileDescriptor(0));
        decorator.onCreate(null);
        idle(0);
        runtime.config.put("performance_property", "{\"policy\":2}");
        assertEquals("{\"policy\":2}", decorator.getConfigData("performance_property"));
        assertNull(decorator.getConfigData("missing"));
    }

    @Test
    public void bothVolumeKeysHeld3sTakeOneScreenshot() {
        App app = start();
        Display display = app.getWindowManager().getDefaultDisplay();
        // Releasing volume down after 1 s cancels the capture, so 3 s later there is still no
        // screenshot while volume up stays held.
        app.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        app.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        idle(1000);
        app.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        idle(3000);
        assertTrue(ShadowRenderBase.screenshots.isEmpty());

        // Down is pressed again, then repeated 100 ms later while already held; holding for 3 s
        // still yields exactly one screenshot, named by the display size.
        app.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        idle(100);
        app.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        idle(3000);
        assertEquals(Arrays.asList(display.getWidth() + "x" + display.getHeight()), ShadowRenderBase.screenshots);
    }

    private static void touch(App app, int action, float x, float y) {
        // Down time and event time are both now; the final 0 is the meta state.
        long now = SystemClock.uptimeMillis();
        app.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        idle(0);
    }

    @Test
    public void touchInTheCentreBandShiftsTheViewportClampedAndOutsideResets() {
        App app = start();
        Display display = app.getWindowManager().getDefaultDisplay();
        float w = display.getWidth();
        float h = display.getHeight();
        // The band is the centre quarter of the width; y near the bottom edge is clamped to 0.2.
        touch(app, MotionEvent.ACTION_DOWN, w / 2 + w / 10, h - 1);
        assertArrayEquals(new float[] {0.1f, -0.2f}, ShadowVRActivity.viewportOffset, 1e-4f);
        touch(app, MotionEvent.ACTION_UP, w / 2, h);
        // x 1 lies outside the centre band, so a new down there resets the offset to 0, 0.
        touch(app, MotionEvent.ACTION_DOWN, 1, h / 2);
        assertArrayEquals(new float[] {0f, 0f}, ShadowVRActivity.viewportOffset, 0f);
    }

    @Test
    public void volumeKeysStepTheMusicStream() {
        App app = start();
        AudioManager audio = (AudioManager) app.getSystemService(AUDIO);
        // From 5, one up step gives 6 and two down steps give 4; volume up reports the key as
        // handled, while A is not handled.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        assertTrue(app.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        app.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        app.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertFalse(app.onKeyDown(KeyEvent.KEYCODE_A, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
    }

    private static final String AUDIO = android.content.Context.AUDIO_SERVICE;
}
