package com.obravio.vridge;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.view.KeyEvent;

import com.obravio.vridge.state.ConnectionState;

import org.elreren.GVRSceneObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import focus.host.ShadowFocusRenderer;
import vridge.host.RealtimeSystemClock;
import vridge.host.ShadowRenderingMediaCodec;
import vridge.host.StandInDecoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The streaming jobs, each through MainActivity against the PC stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealtimeSystemClock.class)
public class StreamingClientTest {
    /**
     * Stays null if a test fails before assigning it; tearDown checks for null before closing.
     */
    private StreamingApp app;

    @After
    public void tearDown() throws Exception {
        if (app != null)
            app.close();
    }

    /**
     * Counts every line the client has sent so far that contains text as a substring, rescanning
     * the whole history on each call. A line holding text twice still counts once.
     */
    private int received(String text) {
        int n = 0;
        for (String line : app.pc.received())
            if (line.contains(text))
                n++;
        return n;
    }

    /**
     * Uses at least count, so lines received earlier in the test count toward the total and extra
     * lines never make the wait fail.
     */
    private void awaitReceived(final String text, final int count) throws Exception {
        app.await(count + "x " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return received(text) >= count;
            }
        });
    }

    /**
     * StreamingApp applies Fair latency mode when it starts, so one log is expected before any
     * remote settings arrive. Each later message that repeats Fair adds one more.
     */
    private static int fairLogs() {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("VRidge"))
            if (item.msg.equals("Fair tracking: true"))
                n++;
        return n;
    }

    @Test
    public void waitingScreenConnectTrialNoticeLossReconnectAndShutdown() throws Exception {
        // The PC stays off, so the client shows the waiting screen until startPc is called below.
        app = new StreamingApp(false, 600);
        app.awaitState(ConnectionState.NOT_CONNECTED);
        StatusOverlay overlay = app.overlay();
        assertTrue(app.sceneObject(overlay, "logo").isEnabled());
        assertTrue(app.sceneObject(overlay, "spinner").isEnabled());
        assertFalse(app.sceneObject(overlay, "okIcon").isEnabled());
        assertEquals("Start the streamer on your PC and open VRSTREAM.EXAMPLE", app.subtitle());
        assertTrue(app.sceneObject(app.scene, "dotField").isEnabled());

        app.startPc();
        // The PC's await blocks until the device settings line arrives with these fields. The next
        // assertion checks that the field of view and reprojection text appeared exactly once.
        app.pc("await device settings: model=robolectric app=2.6.2 refresh=60");
        assertEquals(1, received("fov=45.0/45.0/45.0/45.0 reprojection=true"));
        // The 600 passed to StreamingApp comes back from the PC as the trial length.
        app.awaitSubtitle("Trial session ends in 600 seconds");
        app.awaitState(ConnectionState.CONNECTED);
        assertTrue(app.sceneObject(overlay, "okIcon").isEnabled());
        assertFalse(app.sceneObject(overlay, "spinner").isEnabled());

        // After the drop the client falls back to NOT_CONNECTED, reconnects by itself and sends
        // its device settings a second time, which is why the wait is for two.
        app.pc("drop");
        app.awaitState(ConnectionState.NOT_CONNECTED);
        awaitReceived("device settings", 2);
        app.awaitState(ConnectionState.CONNECTED);

        // The count covers both connections, so two lines mean the one destroy ended was also
        // closed.
        app.controller.pause().stop().destroy();
        awaitReceived("connection closed", 2);
    }

    @Test
    public void videoDecodedAckedAndFadedInUntilStreamEnds_audioPlayed() throws Exception {
        app = new StreamingApp(true, 600);
        final AtomicInteger audioBytes = new AtomicInteger();
        // Registered before any audio is sent, so every byte written to an AudioTrack is counted.
        ShadowAudioTrack.addAudioDataListener(new ShadowAudioTrack.OnAudioDataWrittenListener() {
            @Override
            public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
                audioBytes.addAndGet(data.length);
            }
        });
        app.pc("await device settings");
        // Frames run 1 to 3 sent, 4 and 5 skipped, then 6 to 8 sent. The acks below name those
        // ranges, and 3 + 3 = 6 frames reach the decoder.
        app.pc("video 3");
        app.pc("video skip 2");
        app.pc("video 3");
        app.pc("await frame ack received 3-3");
        app.pc("await frame ack lost 4-5");
        app.pc("await frame ack received 8-8");
        app.await("6 pictures decoded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StandInDecoder.decoded.get() == 6;
            }
        });
        final GVRSceneObject left = app.sceneObject(app.scene, "leftScreen");
        final GVRSceneObject dots = app.sceneObject(app.scene, "dotField");
        // While video is shown the overlay steps back to BACKGROUND.
        assertEquals(ConnectionState.BACKGROUND, app.overlay().getState());
        // Polled because the fade spans several frames. The dot field is off only once the left
        // screen is fully opaque.
        app.await("screens faded in", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return left.getRenderData().getMaterial().getOpacity() == 1f && !dots.isEnabled();
            }
        });

        // Expects exactly 5 × 1920 = 9600 bytes. The check uses equality, so an overshoot would
        // also end in a timeout.
        app.pc("audio 50");
        app.await("audio played", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return audioBytes.get() == 5 * 1920;
            }
        });

        // Stopping the stream sends the overlay back to CONNECTED and reverses the fade: opacity
        // returns to 0 and the dots come back.
        app.pc("control NotifyStreamActive false");
        app.awaitState(ConnectionState.CONNECTED);
        app.await("screens faded out", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return left.getRenderData().getMaterial().getOpacity() == 0f && dots.isEnabled();
            }
        });
    }

    @Test
    public void trackingRemoteSettingsReprojectionAndRecenter() throws Exception {
        app = new StreamingApp(true, 600);
        app.pc("await device settings");
        // The left hand turns a quarter about z with the trigger held.
        ShadowFocusRenderer.setControllerRecord(0, new float[]{0, -1, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1}, 0, 0,
                new boolean[]{false, true}, true);
        // By the time this controller line arrives, only the start-up Fair setting has been
        // logged.
        app.pc("await controller focus_3dof/501 Left pressed=8589934592");
        assertEquals(1, fairLogs());
        // With worldScale 1.5 and eyeOffset 0.03, each screen is scaled to 1.5 and placed at
        // ∓0.03: left at −0.03, right at +0.03.
        app.pc("settings worldScale=1.5 eyeOffset=0.03 trackingFrequency=90 latencyMode=Fair");
        final GVRSceneObject left = app.sceneObject(app.scene, "leftScreen");
        final GVRSceneObject right = app.sceneObject(app.scene, "rightScreen");
        app.await("display config", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return left.getTransform().getScaleX() == 1.5f && right.getTransform().getScaleY() == 1.5f
                        && left.getTransform().getPositionX() == -0.03f && right.getTransform().getPositionX() == 0.03f;
            }
        });
        // Read only after the display wait, by which point the same settings message has set the
        // tracking frequency to 90.
        assertEquals(90f, (Float) ReflectionHelpers.getField(app.activity.getSession().poseTracker, "trackingFrequency"), 0f);
        // The settings line repeats latencyMode=Fair, and the tracking loop logs it again, taking
        // the count from 1 to 2.
        app.await("tracking loop told the latency mode", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fairLogs() == 2;
            }
        });

        app.pc("control ToggleReprojectionState false");
        app.await("reprojection off", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // FALSE.equals also covers the field still being null before the renderer has been
                // told anything.
                return Boolean.FALSE.equals(ShadowFocusRenderer.timewarpEnabled);
            }
        });

        // Recentering is triggered only from CONNECTED, so the test waits for that state first.
        app.awaitState(ConnectionState.CONNECTED);
        // The centre key starts a recenter: the overlay switches to POPUP with the Recentering
        // subtitle, the PC must receive a tracking reset, and the state then returns to CONNECTED.
        app.activity.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(ConnectionState.POPUP, app.overlay().getState());
        assertEquals("Recentering…", app.subtitle());
        app.pc("await tracking reset (flag 1)");
        app.awaitState(ConnectionState.CONNECTED);
    }

    @Test
    public void trialEndStopsTheStream() throws Exception {
        // A 2-second trial ends while the first video is still playing.
        app = new StreamingApp(true, 2);
        app.pc("await device settings");
        app.pc("video 2");
        app.awaitSubtitle("Trial session ended");
        assertEquals(ConnectionState.POPUP, app.overlay().getState());
        // Snapshot taken after the trial ended. Two more frames and 300 ms of waiting must not
        // raise the count.
        int decoded = StandInDecoder.decoded.get();
        app.pc("video 2");
        app.pc("wait 300");
        assertEquals(decoded, StandInDecoder.decoded.get());
    }

    @Test
    public void pauseStopsTheStreamResumeRestartsIt_switchFinishes() throws Exception {
        app = new StreamingApp(true, 600);
        app.pc("await device settings");
        // Pausing sends a stop configuration and resuming sends a start, each with −1x−1 as the
        // size.
        app.controller.pause();
        app.pc("await stream configuration stop -1x-1");
        app.controller.resume();
        app.pc("await stream configuration start -1x-1");
        // The switch closes the PC connection, and then the activity finishes.
        app.pc("control SwitchFromRegularToMoonlight");
        app.pc("await connection closed");
        app.await("activity finishing", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.activity.isFinishing();
            }
        });
    }

    @Test
    public void destroyReleasesTheDecoder() throws Exception {
        app = new StreamingApp(true, 600);
        app.pc("await device settings");
        app.pc("video 2");
        app.await("2 pictures decoded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StandInDecoder.decoded.get() == 2;
            }
        });
        // Captured before destroy so the shadow can still be asked about release afterwards.
        MediaCodec codec = ReflectionHelpers.getField(app.activity.getSession().videoDecoder, "codec");
        app.controller.pause().stop().destroy();
        assertTrue(((ShadowRenderingMediaCodec) Shadow.extract(codec)).isReleased());
    }
}
