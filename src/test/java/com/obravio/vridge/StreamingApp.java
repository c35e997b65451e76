package com.obravio.vridge;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.htc.vr.core.server.VRRuntime;
import com.obravio.vridge.Communication.hub.ConnectionHub;
import com.obravio.vridge.controller.NoloController;
import com.obravio.vridge.proto.LatencyMode;
import com.obravio.vridge.proto.ServerMessage;
import com.obravio.vridge.proto.StreamSettings;
import com.obravio.vridge.state.ConnectionState;

import org.elreren.GVRSceneObject;
import org.elreren.scene_objects.GVRTextViewSceneObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.Callable;

import vridge.host.PcStreamer;
import vridge.host.RealtimeSystemClock;
import vridge.host.StandInDecoder;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: MainActivity started against the PC stand-in on loopback, with the VR runtime, decoder and real-time
 * clock stand-ins. Tests using it run with @Config(shadows = RealtimeSystemClock.class).
 */
class StreamingApp {
    final ActivityController<MainActivity> controller;
    final MainActivity activity;
    final VRidgeScene scene;
    private final int port;
    private final int trialSeconds;
    PcStreamer pc;

    /** startPc false leaves the PC off until startPc(). */
    StreamingApp(boolean startPc, int trialSeconds) throws Exception {
        // Hub state outlives an activity; each app starts with fair tracking only, which sleeps between passes where
        // the aggressive loop would spin and starve the shared test machine.
        ((List<?>) ReflectionHelpers.getStaticField(ConnectionHub.class, "listeners")).clear();
        ConnectionHub.applyRemoteSettings(ServerMessage.newBuilder()
                .setStreamSettings(StreamSettings.newBuilder().setLatencyMode(LatencyMode.Fair).build()).build());
        RealtimeSystemClock.start();
        StandInDecoder.register(System.out);
        Application app = RuntimeEnvironment.getApplication();
        new VRRuntime().install(app);
        ServerSocket free = new ServerSocket(0);
        port = free.getLocalPort();
        free.close();
        this.trialSeconds = trialSeconds;
        if (startPc)
            startPc();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pc_host", "127.0.0.1").putInt("pc_port", port).commit();
        controller = Robolectric.buildActivity(MainActivity.class).create().start().resume();
        activity = controller.get();
        scene = (VRidgeScene) activity.getSession().getListener();
    }

    void startPc() throws Exception {
        pc = new PcStreamer(port, trialSeconds, System.out);
        pc.setIdle(new Runnable() {
            @Override
            public void run() {
                shadowOf(Looper.getMainLooper()).idle();
            }
        });
    }

    /** Runs one script line on the PC. */
    void pc(String line) throws Exception {
        pc.perform(line);
    }

    /** Waits up to 10 s for condition, keeping the main thread's queue running. */
    void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    void awaitState(final ConnectionState state) throws Exception {
        await(state.name(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The spinner turns from the frame after onInit, which set up the scene and started the session.
                return overlay() != null && sceneObject(overlay(), "spinner").getTransform().getRotation()[3] != 0
                        && overlay().getState() == state;
            }
        });
    }

    void awaitSubtitle(final String text) throws Exception {
        await("subtitle " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return subtitle().equals(text);
            }
        });
    }

    StatusOverlay overlay() {
        return ReflectionHelpers.getField(scene, "overlay");
    }

    String subtitle() {
        return ((GVRTextViewSceneObject) ReflectionHelpers.getField(overlay(), "subtitle")).getTextString();
    }

    GVRSceneObject sceneObject(Object owner, String field) {
        return ReflectionHelpers.getField(owner, field);
    }

    void close() throws InterruptedException {
        if (!activity.isDestroyed())
            controller.pause().stop().destroy();
        if (pc != null)
            pc.close();
        // The Nolo poll thread outlives the app by design; later tests, on Robolectric's own clock, would see its
        // sleeps move their clock on. It ends once its session is gone, and the next app gets a new controller.
        NoloController nolo = NoloController.getInstance();
        Thread poll = ReflectionHelpers.getField(nolo, "pollThread");
        poll.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
            }
        });
        ReflectionHelpers.setField(nolo, "session", null);
        poll.join(5000);
        ReflectionHelpers.setStaticField(NoloController.class, "instance", null);
        RealtimeSystemClock.stop();
    }
}
