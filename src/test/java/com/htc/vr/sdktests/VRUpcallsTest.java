/*
 * Starts VRActivity subclasses under Robolectric against an in-process VRRuntime and OEM config
 * app, then calls the Java entry points that native code uses (through NativeRuntime) and checks
 * what they change: views, bound services, broadcasts, camera frames, vsync counts and the values
 * the platform shadows record. setUp clears each shadow's static state and installs the runtime
 * before every test, so pushes, frames and virtual display ids start fresh. Most tests begin with
 * start() or startRendering() and then advance the main looper with idle() so that posted and
 * delayed work runs. Camera and config tests instead poll shadow counters with short sleeps, up to
 * about a second.
 */
package com.htc.vr.sdktests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Size;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.htc.vr.core.server.VRRuntime;
import com.htc.vr.host.NativeRuntime;
import com.htc.vr.host.OemConfigApp;
import com.htc.vr.host.PluginApp;
import com.htc.vr.host.ShadowCameraSession;
import com.htc.vr.host.ShadowRenderBase;
import com.htc.vr.host.ShadowVRActivity;
import com.htc.vr.host.ShadowVRCameraService;
import com.htc.vr.host.ShadowVRDispVsync;
import com.htc.vr.host.ShadowVRPlatform;
import com.htc.vr.sdk.RenderBase;
import com.htc.vr.sdk.VRActivity;
import com.htc.vr.sdk.VRAndroidCamera;
import com.htc.vr.sdk.VREventType;
import com.htc.vr.sdk.VRInputId;
import com.htc.vr.sdk.VRMiracastConnector;
import com.htc.vr.sdk.overlay.VROverlayService;
import com.htc.vr.sdk.tools.VideoRecorder;
import com.htc.vr.sdk.tools.VrRecordAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The jobs the native runtime calls up into, driven through the native stand-in (NativeRuntime). */
@RunWith(RobolectricTestRunner.class)
public class VRUpcallsTest {
    /**
     * Adds nothing to VRActivity, so the tests exercise its default behaviour when Robolectric
     * builds it.
     */
    public static class App extends VRActivity {
    }

    /**
     * JUnit builds a new test object for each method, so every test gets its own runtime. Keys put
     * into runtime.config before start() change what the runtime serves, and runtime.calls records
     * which of its methods were reached.
     */
    private final VRRuntime runtime = new VRRuntime();
    /**
     * Tests fill its config map, wallTile and scaledTile before start() to decide what is pushed
     * to native code.
     */
    private final OemConfigApp oem = new OemConfigApp();
    /**
     * Set by start() and used later to pause, resume or destroy the same activity; it stays null
     * in tests that never call start().
     */
    private ActivityController<App> controller;

    @Before
    public void setUp() {
        // All of these resets must run before install and start, because expected values such as
        // virtual display ids beginning at 1 and empty push lists rely on static state left by
        // earlier tests being cleared.
        ShadowRenderBase.reset(); // shadows' resetters of stubs/src/host don't run by themselves
        ShadowVRPlatform.reset();
        ShadowVRDispVsync.reset();
        ShadowVRCameraService.reset();
        ShadowCameraSession.resetTargets();
        runtime.oem = oem;
        runtime.install(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        ShadowRenderBase.reset(); // ends the render loops started here; later tests start theirs afresh
    }

    /**
     * Moves the main looper's clock forward by ms and runs every task due by then; idle(0) runs
     * only tasks that are already due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Drives the activity through create, start and resume, then drains due main-thread work so
     * that anything posted during those callbacks has run before the test goes on.
     */
    private App start() {
        controller = Robolectric.buildActivity(App.class).create().start().resume();
        idle(0);
        return controller.get();
    }

    /** Started, verified by the runtime (no headset display) and its VR surface laid out. */
    private App startRendering() throws Exception {
        App app = start();
        runtime.serverReady(false, false);
        // 200 ms of looper time lets the work posted after serverReady run. The assertion then
        // requires exactly one laid-out surface at 1920x1080 in the content view.
        idle(200);
        assertEquals(1, NativeRuntime.surfaces(app.findViewById(android.R.id.content), 1920, 1080));
        return app;
    }

    @Test
    public void runtimeSocketComesFromTheRuntimeOnceTheDecoratorIsConnected() throws Exception {
        start();
        // This is the first connection made through this test's fresh runtime, so the greeting
        // read from the returned descriptor ends in connection 1.
        int fd = NativeRuntime.makeConnection();
        assertTrue(runtime.calls.contains("makeConnection"));
        assertEquals("runtime 2.1.0 connection 1", NativeRuntime.read(fd));
    }

    @Test
    public void pluginServiceIsBoundOncePerPackageAndReleasedWithTheLastReference() throws Exception {
        // Two launches for the same package yield sequence numbers 1 and 2 but only one new bound
        // connection (bound + 1). The first shutdown leaves one reference, so nothing is unbound
        // yet. The second releases the binding, giving one unbind. The third finds no reference
        // left and adds no further unbind, so the count stays at 1.
        App app = start();
        PluginApp.install(app.getApplication(), "com.example.plugin");
        int bound = shadowOf(app.getApplication()).getBoundServiceConnections().size();
        assertEquals("plugin com.example.plugin 1", NativeRuntime.read(NativeRuntime.launchServer("com.example.plugin")));
        assertEquals("plugin com.example.plugin 2", NativeRuntime.read(NativeRuntime.launchServer("com.example.plugin")));
        assertEquals(bound + 1, shadowOf(app.getApplication()).getBoundServiceConnections().size());
        NativeRuntime.shutdownServer("com.example.plugin");
        assertEquals(0, shadowOf(app.getApplication()).getUnboundServiceConnections().size());
        NativeRuntime.shutdownServer("com.example.plugin");
        NativeRuntime.shutdownServer("com.example.plugin");
        assertEquals(1, shadowOf(app.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void pluginSocketIsRefusedWhileThePluginServiceIsDisconnected() throws Exception {
        App app = start();
        PluginApp.install(app.getApplication(), "com.example.plugin");
        assertEquals("plugin com.example.plugin 1", NativeRuntime.read(NativeRuntime.launchServer("com.example.plugin")));
        List<ServiceConnection> bound = shadowOf(app.getApplication()).getBoundServiceConnections();
        // Simulates the system dropping the most recently bound connection, the plugin's, after
        // which the next socket request for that package returns -1.
        bound.get(bound.size() - 1).onServiceDisconnected(
                new ComponentName("com.example.plugin", "com.htc.vr.sdk.pluginkit.WVRPluginkitService"));
        assertEquals(-1, NativeRuntime.launchServer("com.example.plugin"));
    }

    @Test
    public void clientReadyDropsTheLoadingLogoAndTellsTheMirrorSetting() throws Exception {
        // Must be set before startRendering so the runtime reports mirror type 1 when the activity
        // asks for it.
        runtime.config.put("mirror_screen_type", "1");
        App app = startRendering();
        final List<Integer> modes = new ArrayList<Integer>();
        app.registerMirrorScreenSettingCallback(new VRMiracastConnector.Callback() {
            @Override
            public void onMirrorScreenSettingChanged(int mode) {
                modes.add(mode);
            }
        });
        View content = app.findViewById(android.R.id.content);
        // The loading logo is an ImageView somewhere under the content view until the client
        // signals ready; 600 ms of looper time is enough for it to be removed.
        assertNotNull(find(content, ImageView.class));
        NativeRuntime.platform("triggerClientReady");
        idle(600);
        assertNull(find(content, ImageView.class));
        // The callback first receives -1 and then the configured 1, in that order.
        assertEquals("[-1, 1]", modes.toString());
        NativeRuntime.platform("triggerClientPause");
    }

    /**
     * Depth-first, pre-order search that checks v itself first and returns the first view that is
     * an instance of type, or null if the tree holds none.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void renderBaseServesNativeCode() throws Exception {
        App app = startRendering();
        // Message 5 with argument 1 must set FLAG_KEEP_SCREEN_ON on the activity window; message 6
        // with a path must broadcast the screenshot-saved action with that path in the
        // file_location extra.
        NativeRuntime.renderBase("sendMessage", 5, (Object) Integer.valueOf(1));
        assertTrue((app.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        NativeRuntime.renderBase("sendMessage", 6, (Object) "/sdcard/Pictures/shot.bmp");
        // Takes index 0, so the test relies on the screenshot broadcast being the first one sent
        // during this test.
        Intent saved = shadowOf(app.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.htc.ACTION_SCREENSHOT_SAVED", saved.getAction());
        assertEquals("/sdcard/Pictures/shot.bmp", saved.getStringExtra("file_location"));
        assertNotNull(NativeRuntime.renderBase("getSystemServiceFromUiThread", Context.WINDOW_SERVICE));
        // For an App built with a plain launch intent, getArguments yields a zero-length array,
        // and getFont yields a non-negative value.
        assertEquals(0, ((String[]) NativeRuntime.renderBase("getArguments")).length);
        assertTrue((Integer) NativeRuntime.renderBase("getFont") >= 0);
    }

    /**
     * Both settings are applied before super.onCreate so they are already in place when
     * VRActivity's own onCreate runs. The present view is an empty FrameLayout, so it contains no
     * SurfaceView.
     */
    public static class UnityApp extends VRActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setCustomContextSurfaceType(RenderBase.UNITY_CUSTOM_CONTEXTSURFACE_TYPE);
            setPresentView(new FrameLayout(this));
            super.onCreate(savedInstanceState);
        }
    }

    @Test
    public void unitySurfaceIsNullWhileThePresentViewHoldsNoSurfaceView() {
        Robolectric.buildActivity(UnityApp.class).create().start().resume();
        idle(0);
        // With no SurfaceView inside the present view, the Unity-type native surface lookup gives
        // null instead of failing.
        assertNull(NativeRuntime.renderBase("getNativeSurface"));
    }

    @Test
    public void renderLoopRunsUntilNativeEndsItThenTheActivityFinishes() throws Exception {
        App app = startRendering();
        // The render thread is private static, so it is read by reflection; it must be alive once
        // rendering has started.
        Thread listener = org.robolectric.util.ReflectionHelpers.getStaticField(RenderBase.class, "mVRThread");
        assertTrue(listener.isAlive());
        controller.pause();
        // Pausing followed by 2000 ms of looper time must set mIsPaused; clearing it takes both
        // resume and regaining window focus.
        idle(2000);
        assertTrue(RenderBase.mIsPaused);
        controller.resume();
        app.onWindowFocusChanged(true);
        assertFalse(RenderBase.mIsPaused);
        // Ending the native loop lets the render thread exit; join waits up to 1 s, and idle(0)
        // runs any main-thread work queued by the quit before isFinishing is checked.
        RenderBase.nativeQuit();
        listener.join(1000);
        idle(0);
        assertTrue(app.isFinishing());
    }

    /**
     * Each callback appends one line to got. The list is static so the test can read it without a
     * reference to the service instance Robolectric creates.
     */
    public static class Listener extends VROverlayService {
        static final List<String> got = new ArrayList<String>();

        @Override
        protected void onButton(VREventType eventType, VRInputId buttonId) {
            got.add(eventType + " " + buttonId);
        }

        @Override
        protected void onButton(VREventType eventType, VRInputId buttonId, int deviceId) {
            got.add(eventType + " " + buttonId + " device " + deviceId);
        }

        @Override
        protected void onRayEvent(int overlayId, float u, float v, int clickType) {
            got.add("ray " + overlayId + " " + u + " " + v + " " + clickType);
        }

        @Override
        protected void onInteractionModeChange(int mode) {
            got.add("mode " + mode);
        }
    }

    @Test
    public void nativeInputEventsReachTheOverlayServices() throws Exception {
        start();
        Robolectric.buildService(Listener.class).create();
        idle(0);
        // Cleared after the service is created and the looper drained, so only the events sent
        // below are counted.
        Listener.got.clear();
        NativeRuntime.platform("onButtonEvent", 200, 1);
        NativeRuntime.platform("onButtonEvent", 201, 2, 1);
        // An event with id 999 must produce no entry at all; the expected list has four entries
        // for five calls.
        NativeRuntime.platform("onButtonEvent", 999, 1);
        NativeRuntime.platform("onRayEvent", 3, 0.25f, 0.5f, 1);
        NativeRuntime.platform("onInteractionModeChange", 2);
        // As asserted, id 200 with 1 arrives as ButtonPressed Menu, and id 201 with 2 and device 1
        // arrives as ButtonUnpressed Grip device 1.
        assertEquals("[ButtonPressed Menu, ButtonUnpressed Grip device 1, ray 3 0.25 0.5 1, mode 2]",
                Listener.got.toString());
    }

    /**
     * Registers camera "0" with Robolectric's CameraManager shadow as back-facing, with
     * YUV_420_888 output at each given size and the given intrinsic calibration. Each call reuses
     * id "0".
     */
    private static void addCamera(Size... sizes) {
        CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
        StreamConfigurationMapBuilder map = StreamConfigurationMapBuilder.newBuilder();
        for (Size size : sizes) {
            map.addOutputSize(android.graphics.ImageFormat.YUV_420_888, size);
        }
        shadowOf(c).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map.build());
        shadowOf(c).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(c).set(CameraCharacteristics.LENS_INTRINSIC_CALIBRATION, new float[] {500, 500, 640, 360, 0});
        CameraManager manager = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        shadowOf(manager).addCamera("0", c);
    }

    @Test
    public void cameraFramesReachNativeWithTheHandle() throws Exception {
        addCamera(new Size(640, 480), new Size(1280, 720), new Size(1920, 1080));
        start();
        // Of 640x480, 1280x720 and 1920x1080, the reported frame size is 1280x720.
        assertEquals(1280, NativeRuntime.camera("getFrameWidth"));
        assertEquals(720, NativeRuntime.camera("getFrameHeight"));
        assertArrayEquals(new float[] {500, 500, 640, 360, 0}, (float[]) NativeRuntime.camera("getCameraIntrinsic"), 0);
        assertEquals(0, NativeRuntime.camera("startCamera", 1280, 720, 42L));
        // Waits up to 100 x 10 ms for the session to expose a frame, then up to the same for the
        // service to count one, since the main looper does not drive this path.
        for (int i = 0; i < 100 && ShadowCameraSession.expose() == 0; i++) {
            Thread.sleep(10);
        }
        for (int i = 0; i < 100 && ShadowVRCameraService.frames == 0; i++) {
            Thread.sleep(10);
        }
        // 1280 x 720 x 1.5 bytes per pixel for YUV 4:2:0 gives 1382400, and 35 is the value of
        // ImageFormat.YUV_420_888. The handle given to startCamera comes back with the frame.
        assertEquals("1280x720 1382400 bytes handle 42 format 35", ShadowVRCameraService.lastFrame);
        // Stopping with a handle other than the one started (41 instead of 42) returns 3 and
        // leaves the camera running; the matching handle returns 0.
        assertEquals(3, NativeRuntime.camera("stopCamera", 41L));
        assertEquals(0, NativeRuntime.camera("stopCamera", 42L));
    }

    @Test
    public void cameraReturnCodes() throws Exception {
        start();
        // With no camera registered, start returns 1 and the frame width query returns -1.
        assertEquals(1, NativeRuntime.camera("startCamera", 1280, 720, 1L));
        assertEquals(-1, NativeRuntime.camera("getFrameWidth"));
        addCamera(new Size(640, 480), new Size(1280, 800));
        // 1280x720 is not among the registered sizes, so start returns 2, while the reported
        // height becomes 800 from the 1280x800 entry.
        assertEquals(2, NativeRuntime.camera("startCamera", 1280, 720, 1L));
        assertEquals(800, NativeRuntime.camera("getFrameHeight"));
        assertEquals(0, NativeRuntime.camera("startCamera", 640, 480, 1L));
        // A second start while the first is still running returns 7.
        assertEquals(7, NativeRuntime.camera("startCamera", 640, 480, 1L));
        assertEquals(0, NativeRuntime.camera("stopCamera", 1L));
    }

    @Test
    public void olderCameraApiReportsAndStartsOnlyPreviewSizes() {
        // The host camera takes pictures at 320x240, 640x480 and 800x600 and previews at the first two.
        VRAndroidCamera camera = new VRAndroidCamera(RuntimeEnvironment.getApplication());
        assertEquals(640, camera.getFrameWidth());
        assertEquals(480, camera.getFrameHeight());
        // 800x600 is only a picture size, so start returns 2. The stopCamera calls put the camera
        // back into a stopped state before each following start.
        assertEquals(2, camera.startCamera(800, 600, null));
        camera.stopCamera();
        assertEquals(0, camera.startCamera(640, 480, null));
        camera.stopCamera();
    }

    @Test
    public void vsyncFeedsTheNativeTimerEveryFrame() {
        start();
        long before = ShadowVRDispVsync.lastCount;
        // One second of looper time must advance the shadow's vsync count and leave a positive
        // cycle time on the native side.
        idle(1000);
        assertTrue(ShadowVRDispVsync.lastCount > before);
        assertTrue(NativeRuntime.vsyncCycleTime() > 0);
    }

    @Test
    public void oemConfigIsPushedToNative() throws Exception {
        oem.config.put("performance_property", "{\"policy\":2,\"render_cpu_affinity_mask\":\"f0\",\"warp_cpu_affinity_mask\":\"c0\"}");
        oem.config.put("stencilmesh_property", "{\"realtime\":true,\"center\":[0.1,0.2],\"radius\":[0.5,0.6]}");
        oem.wallTile = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        oem.scaledTile = 1.5f;
        // The runtime entry is empty, and the expected push carries the OEM performance values, so
        // the OEM config fills the empty runtime value.
        runtime.config.put("performance_property", "");
        start();
        runtime.serverReady(false, false);
        idle(200);
        NativeRuntime.platform("triggerClientReady");
        // Three pushes are expected (performance, stencil mesh and chaperone); the loop waits up
        // to about a second for all of them.
        for (int i = 0; i < 100 && ShadowVRPlatform.pushed.size() < 3; i++) {
            Thread.sleep(10);
        }
        // The chaperone entry shows the 4x2 bitmap size and the 1.5 scale set on the OEM app
        // above.
        assertEquals("[performance policy=2 render_cpu_affinity_mask=f0 warp_cpu_affinity_mask=c0,"
                + " stencilmesh realtime=true center=[0.1, 0.2] radius=[0.5, 0.6], chaperone 4x2 - 1.5 0.0 0.0]",
                ShadowVRPlatform.pushed.toString());
    }

    @Test
    public void sixDigitControllerColorsAndTheOemPerformanceReachNative() throws Exception {
        // Six-digit colours get alpha 1.0. Eight-digit colours are read as RRGGBBAA, so #0000FF00
        // gives R 0, G 0, B 1, A 0. The empty arm entry adds no push of its own.
        runtime.config.put("controller_property", "{\"beam\":{\"start_width\":1,\"end_width\":0.5,\"length\":2,"
                + "\"start_color\":\"#FF0000\",\"end_color\":\"#0000FF00\"},"
                + "\"pointer\":{\"diameter\":0.1,\"distance\":3,\"color\":\"#00FF00\"},\"arm\":\"\"}");
        oem.config.put("performance_property", "{\"policy\":2,\"render_cpu_affinity_mask\":\"f0\",\"warp_cpu_affinity_mask\":\"c0\"}");
        start();
        runtime.serverReady(false, false);
        idle(200);
        // These pushes arrive after serverReady alone, without triggerClientReady. Performance
        // comes from the OEM config because no runtime performance_property is set in this test.
        assertEquals("[beam mStartWidth=1.0 mEndWidth=0.5 mLength=2.0 mStartColorR=1.0 mStartColorG=0.0 mStartColorB=0.0"
                + " mStartColorA=1.0 mEndColorR=0.0 mEndColorG=0.0 mEndColorB=1.0 mEndColorA=0.0, point mPointDiameter=0.1"
                + " mPointDistance=3.0 mPointColorR=0.0 mPointColorG=1.0 mPointColorB=0.0 mPointColorA=1.0,"
                + " performance policy=2 render_cpu_affinity_mask=f0 warp_cpu_affinity_mask=c0]",
                ShadowVRPlatform.pushed.toString());
    }

    @Test
    public void mirrorShowsTheEyeBufferOnANonHeadsetDisplay() throws Exception {
        // The display must be plugged in before the activity starts, and mirror type 2 set, for
        // the mirror to use it.
        NativeRuntime.plugDisplay("Mirror");
        runtime.config.put("mirror_screen_type", "2");
        App app = startRendering();
        NativeRuntime.platform("triggerClientReady");
        // The newest dialog must be a Presentation on the plugged-in display, carrying one
        // 1280x720 surface, alongside a single virtual display, id 1, mapped to 2.
        android.app.Dialog mirror = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("Mirror", ((android.app.Presentation) mirror).getDisplay().getName());
        assertEquals(1, NativeRuntime.surfaces(mirror.getWindow().getDecorView(), 1280, 720));
        assertEquals("{1=2}", ShadowVRPlatform.virtualDisplays.toString());
        controller.pause();
        // Pausing the activity must hide the presentation.
        assertFalse(mirror.isShowing());
    }

    @Test
    public void recordingWritesAnMp4FromAVirtualDisplay() throws Exception {
        App app = start();
        // The Movies directory is created first because the recording is written there as
        // test.mp4.
        new File(android.os.Environment.getExternalStorageDirectory(), "Movies").mkdirs();
        VrRecordAgent agent = new VrRecordAgent();
        agent.setOutputFileName("test.mp4");
        agent.prepare(app);
        agent.start(1);
        // Starting creates virtual display 1; pausing removes it; resuming creates a new one with
        // id 2, so ids keep counting rather than reusing 1.
        assertEquals("{1=1}", ShadowVRPlatform.virtualDisplays.toString());
        agent.pause();
        assertEquals("{}", ShadowVRPlatform.virtualDisplays.toString());
        agent.resume();
        assertEquals("{2=1}", ShadowVRPlatform.virtualDisplays.toString());
        // The sleeps give the encoder time to write before stop and to finish the file before the
        // existence check.
        Thread.sleep(100);
        agent.stop();
        Thread.sleep(100);
        assertTrue(new File(android.os.Environment.getExternalStorageDirectory(), "Movies/test.mp4").exists());
    }

    @Test
    public void aRecordingNotStartedIsNotResumedAndItsEncoderIsReleasedOnQuit() throws Exception {
        App app = start();
        VrRecordAgent agent = new VrRecordAgent();
        agent.prepare(app);
        // Resuming a recording that was never started must create no virtual display.
        agent.resume();
        assertEquals("{}", ShadowVRPlatform.virtualDisplays.toString());
        agent.stop();

        VideoRecorder recorder = new VideoRecorder(320, 240, 1000000, "unused.mp4");
        recorder.prepare();
        // After prepare, quit must release the encoder and clear its field to null.
        recorder.quit();
        assertNull(ReflectionHelpers.getField(recorder, "encoder"));
    }

    @Test
    public void svrPlatformStartsRenderingHalfASecondAfterVerificationAndRecordsOnALongPress() throws Exception {
        // A static flag that makes the shadow activity report an SVR platform; the finally block
        // clears it so later tests do not inherit it.
        ShadowVRActivity.svr = true;
        try {
            App app = start();
            assertTrue(app.IsSVRPlatform());
            runtime.serverReady(false, false);
            // At 400 ms after verification there is still no SurfaceView; by 700 ms one 1920x1080
            // surface exists and the render thread is alive, so rendering starts between the two.
            idle(400);
            View content = app.findViewById(android.R.id.content);
            assertNull(find(content, SurfaceView.class));
            idle(300);
            assertEquals(1, NativeRuntime.surfaces(content, 1920, 1080));
            assertTrue(((Thread) org.robolectric.util.ReflectionHelpers.getStaticField(RenderBase.class, "mVRThread")).isAlive());
            // Holding volume down records the mirror (type 2); a short press does not.
            new File(android.os.Environment.getExternalStorageDirectory(), "Movies").mkdirs();
            app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
            // Pressing and releasing at once, then waiting 1 s, must leave no virtual display; the
            // second press is held without release for 1 s, which starts a type-2 recording as
            // display 1.
            app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
            idle(1000);
            assertEquals("{}", ShadowVRPlatform.virtualDisplays.toString());
            app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
            idle(1000);
            assertEquals("{1=2}", ShadowVRPlatform.virtualDisplays.toString());
            // Tears the activity down while the SVR flag is still set.
            controller.pause().stop().destroy();
        } finally {
            ShadowVRActivity.svr = false;
        }
    }
}
