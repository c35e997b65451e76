/*
 * Runs a whole StreamingApp under Robolectric with no PC connected and checks three behaviours:
 * how a timed popup hands back the connection state, how the screens and the dot field fade as the
 * state and stream availability change, and how the fair-tracking flag follows the latency mode
 * and the fair-by-default setting. Each test gets a new app, which setUp lets settle in
 * NOT_CONNECTED before any step. The tests wait on the wall clock with Thread.sleep and app.await
 * polling, so each timing assertion depends on real time passing.
 */
package com.obravio.vridge;

import com.obravio.vridge.Communication.hub.ConnectionHub;
import com.obravio.vridge.proto.LatencyMode;
import com.obravio.vridge.proto.ServerMessage;
import com.obravio.vridge.proto.StreamSettings;
import com.obravio.vridge.state.ConnectionState;

import org.elreren.GVRSceneObject;
import org.elreren.animation.GVRAnimationEngine;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.Callable;

import vridge.host.RealtimeSystemClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules the streaming jobs rest on, in the running app with no PC: popup restore, fades, fair tracking. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealtimeSystemClock.class)
public class StreamingRulesTest {
    /**
     * A new instance for every test, made in setUp and closed in tearDown, so no state carries
     * from one test to the next.
     */
    private StreamingApp app;

    @Before
    public void setUp() throws Exception {
        app = new StreamingApp(false, 600);
        // Waiting for NOT_CONNECTED first gives every test the same starting state, whatever the
        // app shows while it starts up.
        app.awaitState(ConnectionState.NOT_CONNECTED);
    }

    @After
    public void tearDown() throws Exception {
        app.close();
    }

    @Test
    public void popupRestoresTheStateBeforeTheFirstPopupUnlessTheStateChanged() throws Exception {
        // The second argument is how long the popup lasts: 0.3 here, short enough for the await
        // below to see NOT_CONNECTED come back.
        app.scene.showMessage("one", 0.3f);
        assertEquals(ConnectionState.POPUP, app.overlay().getState());
        app.awaitState(ConnectionState.NOT_CONNECTED);
        // The restored state brings back its own subtitle, not the popup's text.
        assertEquals("Start the streamer on your PC and open VRSTREAM.EXAMPLE", app.subtitle());

        // A popup over a popup shows its text, and the first timer still restores.
        long start = System.currentTimeMillis();
        app.scene.showMessage("two", 0.3f);
        // "three" asks for 5 s, but the check below expects NOT_CONNECTED again within 3000 ms, so
        // the 0.3 s timer started by "two" is the one that restores.
        app.scene.showMessage("three", 5f);
        assertEquals("three", app.subtitle());
        app.awaitState(ConnectionState.NOT_CONNECTED);
        assertTrue(System.currentTimeMillis() - start < 3000);

        app.scene.showMessage("four", 0.3f);
        // Changing the state while a popup is up cancels the restore: 800 ms is well past the 0.3
        // s timer, yet the overlay stays CONNECTED.
        app.scene.setConnectionState(ConnectionState.CONNECTED);
        Thread.sleep(800);
        assertEquals(ConnectionState.CONNECTED, app.overlay().getState());
        // Nor when a later popup shows: its own timer restores.
        app.scene.showMessage("five", 0.3f);
        app.scene.setConnectionState(ConnectionState.NOT_CONNECTED);
        app.scene.showMessage("six", 5f);
        Thread.sleep(800);
        // 800 ms after the 0.3 s "five", the overlay still shows POPUP, so only the 5 s timer of
        // "six" is still pending.
        assertEquals(ConnectionState.POPUP, app.overlay().getState());
    }

    @Test
    public void screensFadeInOverTheDotsAndOutWhenTheStreamIsGone() throws Exception {
        final GVRSceneObject right = app.sceneObject(app.scene, "rightScreen");
        final GVRSceneObject dots = app.sceneObject(app.scene, "dotField");
        // Reads the private animations list of the engine through reflection, so the test can wait
        // until no animation is running.
        final List<?> animations = ReflectionHelpers.getField(GVRAnimationEngine.getInstance(app.scene.getGVRContext()), "animations");
        // The waiting screen's own fade must end first, so that the screens' fade starts from a
        // known opacity.
        app.await("the waiting screen's fade", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return animations.isEmpty();
            }
        });
        app.scene.setConnectionState(ConnectionState.BACKGROUND);
        // The dots stay under the screens until the fade ends.
        assertTrue(dots.isEnabled());
        assertTrue(right.getRenderData().getMaterial().getOpacity() < 1f);
        app.await("faded in", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The fade counts as done only when the opacity is exactly 1 and the dots have
                // been switched off after it.
                return right.getRenderData().getMaterial().getOpacity() == 1f && !dots.isEnabled();
            }
        });
        // A popup keeps the video.
        app.scene.showMessage("popup", 5f);
        Thread.sleep(300);
        // After 300 ms under a popup the opacity is still exactly 1, so the popup starts no
        // fade-out.
        assertEquals(1f, right.getRenderData().getMaterial().getOpacity(), 0f);

        app.scene.setStreamAvailable(false);
        // The dots come back at once, before the screens have faded out.
        assertTrue(dots.isEnabled());
        app.await("faded out", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return right.getRenderData().getMaterial().getOpacity() == 0f && dots.isEnabled();
            }
        });
    }

    /**
     * Sets the static fair-by-default flag, applies a remote message with the given latency mode,
     * then scans the whole VRidge log and returns the last line that starts with "Fair tracking",
     * or null if there is none. Taking the last match means each call reads the line its own
     * applyRemoteSettings wrote.
     */
    private String fairAfter(boolean fairByDefault, LatencyMode mode) {
        // streamSettings is static, so the flag set here stays in place for every later call in
        // the same test.
        VridgeSession.streamSettings = VridgeSession.streamSettings.toBuilder().setFairByDefault(fairByDefault).build();
        ConnectionHub.applyRemoteSettings(ServerMessage.newBuilder()
                .setStreamSettings(StreamSettings.newBuilder().setLatencyMode(mode).build()).build());
        String fair = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("VRidge"))
            if (item.msg.startsWith("Fair tracking"))
                fair = item.msg;
        return fair;
    }

    @Test
    public void trackingIsFairOnlyWhenAskedUnlessFairIsTheDefault() throws Exception {
        // Waits for the tracking loop's first "Fair tracking" line, so the calls below are not
        // racing the loop's startup.
        app.await("tracking loop", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ShadowLog.getLogsForTag("VRidge").isEmpty() && ShadowLog.getLogsForTag("VRidge").toString().contains("Fair tracking");
            }
        });
        Thread.sleep(100);
        // Fair forces true, Aggressive forces false even when fair is the default, and Default
        // follows the fair-by-default flag.
        assertEquals("Fair tracking: false", fairAfter(false, LatencyMode.Default));
        assertEquals("Fair tracking: true", fairAfter(false, LatencyMode.Fair));
        assertEquals("Fair tracking: true", fairAfter(true, LatencyMode.Default));
        assertEquals("Fair tracking: false", fairAfter(true, LatencyMode.Aggressive));
    }
}
