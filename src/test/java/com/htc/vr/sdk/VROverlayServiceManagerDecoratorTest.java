/*
 * Runs the overlay decorator under Robolectric against an installed VROverlayServiceManager and a
 * shadow platform. setUp creates and resumes the decorator on a built activity and registers a
 * recording event callback on the manager, so each test sees which overlay events reached it, by
 * name and arguments. The tests cover the decorator passing activity events on, the manager
 * handing overlay calls back to the decorator, the gaze ring and loading animations, the
 * ImageSlider's timing, the AIDL proxies across a binder, and registration after a reconnect.
 */
package com.htc.vr.sdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.htc.vr.core.server.VROverlayServiceManager;
import com.htc.vr.host.ShadowVRPlatform;
import com.htc.vr.sdk.overlay.IVROverlayActivityCallback;
import com.htc.vr.sdk.overlay.IVROverlayEventCallback;
import com.htc.vr.sdk.overlay.IVROverlayServiceManager;
import com.htc.vr.sdk.overlay.ImageSlider;
import com.htc.vr.sdk.overlay.VRActivityStatus;
import com.htc.vr.sdk.overlay.VROverlayError;
import com.htc.vr.sdk.overlay.VROverlayServiceStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VROverlayServiceManagerDecoratorTest {
    /**
     * Installed on the test application; the tests read the decorator's effects back through it.
     */
    private final VROverlayServiceManager manager = VROverlayServiceManager.install(RuntimeEnvironment.getApplication());
    private final VROverlayServiceManagerDecorator decorator = new VROverlayServiceManagerDecorator();
    /**
     * Filled by the recording callback from setUp, one string per event.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        decorator.onCreate(Robolectric.buildActivity(Activity.class).setup().get(), null);
        // Runs the tasks onCreate posted to the main looper before the resume calls follow.
        shadowOf(getMainLooper()).idle();
        decorator.onVRActivityResume();
        decorator.onVROverlayResume();
        // A dynamic proxy stands in for the event callback: each call adds its method name and,
        // when present, its arguments to events, and the handler returns null either way.
        manager.registerEventCallback("overlay", (IVROverlayEventCallback) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{IVROverlayEventCallback.class},
                (p, m, args) -> events.add(m.getName() + (args == null ? "" : Arrays.toString(args))) ? null : null));
    }

    @Test
    public void activityRegistersItsCallbackAndPassesItsEventsOn() throws Exception {
        IVROverlayActivityCallback callback = manager.getActivityCallback();
        assertTrue(callback.isActivityResumed());
        assertEquals(VRActivityStatus.ON_RESUME, manager.getVRActivityStatus());

        decorator.onRayEvent(3, 0.5f, 0.25f, 1);
        decorator.onButtonEvent(200, 17);
        decorator.onButtonEvent(201, 17, 2);
        decorator.onButtonEvent(200, 99); // no such input id: not passed on
        decorator.onInteractionModeChange(3);
        decorator.onGazeTriggerChange(2);
        decorator.onDefaultTriggerIdChanged(17);
        decorator.onOverlayShow(4);
        decorator.onVRActivityPause();
        // The test expects input 17 to arrive as Trigger, 200 as ButtonPressed and 201 as
        // ButtonUnpressed, the three-argument button call as onButtonDeviceEvent, and the activity
        // pause as onVROverlayPause.
        assertEquals(List.of("onRayEvent[3, 0.5, 0.25, 1]", "onButtonEvent[ButtonPressed, Trigger]",
                "onButtonDeviceEvent[ButtonUnpressed, Trigger, 2]", "onInteractionModeChange[3]",
                "onGazeTriggerChange[2]", "onDefaultTriggerIdChanged[Trigger]", "onOverlayShow[4]",
                "onVROverlayPause"), events);
        assertEquals(3, callback.getInteractionMode());
        assertEquals(2, callback.getGazeTriggerType());

        Bitmap frame = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        assertEquals(VROverlayError.None, callback.drawBitmapToVRActivity(1, frame));
        assertEquals(3, ShadowVRPlatform.getOverlay(1).getHeight());
        // The 4x3 frame lands on overlay 1 with height 3, and the bitmap is recycled once drawn,
        // so a caller cannot reuse it.
        assertTrue(frame.isRecycled());

        decorator.onDestroy();
        assertTrue(callback.isActivityDestroyed());
        assertTrue(manager.isCurrentVRActivityDied());
        // After onDestroy the callback refuses to draw.
        assertEquals(VROverlayError.OverlayUnavailable,
                callback.drawBitmapToVRActivity(1, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void managerHandsTheOverlayCallsToTheActivitysDecorator() throws Exception {
        int id = manager.genOverlayWithName("overlay", 2);
        assertEquals(VROverlayError.None, manager.setBlendOverlayAlpha(id, 0.35f));
        assertEquals(VROverlayError.None, manager.setOverlayAbsolutePosition(id, new double[]{1, 2, 3}));
        assertEquals(VROverlayError.None, manager.showOverlay(id));
        assertTrue(ShadowVRPlatform.getCreated(id).shown);
        assertEquals(0.35f, manager.getBlendOverlayAlpha(id), 0);
        // The test expects transform type 1 once an absolute position was set.
        assertEquals(1, manager.getOverlayTransformType(id));
        assertEquals(VROverlayError.None, manager.delOverlay(id));
        assertEquals(VROverlayError.OverlayUnavailable, manager.showOverlay(id));
        // A manager that was not installed and has no activity registered has no overlay to show.
        assertEquals(VROverlayError.OverlayUnavailable,
                new VROverlayServiceManager(RuntimeEnvironment.getApplication()).showOverlay(0));
    }

    @Test
    public void clientReadyRendersTheGazeRing() throws Exception {
        decorator.triggerClientReady();
        // Client ready renders 101 ring frames; setting 50% then shows frame 50, so the index is
        // the percentage from 0 to 100.
        assertEquals(101, VROverlayServiceManagerDecorator.mGazeAnimation.size());
        Bitmap ring = VROverlayServiceManagerDecorator.mGazeAnimation.get(100);
        assertTrue(ring.getWidth() > 0 && ring.getWidth() == ring.getHeight());
        manager.getActivityCallback().setGazePercentage(50);
        assertTrue(VROverlayServiceManagerDecorator.mGazeAnimation.get(50) == ShadowVRPlatform.getGaze());

        decorator.onVRActivityPause();
        // Pausing the activity drops the rendered frames.
        assertEquals(0, VROverlayServiceManagerDecorator.mGazeAnimation.size());
    }

    @Test
    public void loadingAnimationPlaysWhileTrackingIsLostOnceRenderingIsReady() throws Exception {
        // The loading frames live in a static list shared by all tests, hence the clear in
        // finally.
        for (int i = 0; i < 3; i++)
            VRBaseServiceConnector.mLoadingAnimation.add(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        try {
            decorator.onVrEnvironmentVerifyCompleted(false);
            decorator.onHMDLostTracking(true);
            Thread.sleep(50);
            // Tracking lost before the client is ready draws no loading frames.
            assertEquals(0, ShadowVRPlatform.getLoadingFrames());
            decorator.triggerClientReady();
            // Polls every 2 ms, for up to about 4 s, until at least four frames were drawn.
            for (int i = 0; i < 2000 && ShadowVRPlatform.getLoadingFrames() < 4; i++)
                Thread.sleep(2);
            decorator.onHMDLostTracking(false);
            Thread.sleep(100);
            int frames = ShadowVRPlatform.getLoadingFrames();
            assertTrue(frames >= 4);
            Thread.sleep(50);
            // Once tracking is back and 100 ms have passed, the count must stay still for 50 ms
            // more, showing the animation stopped.
            assertEquals(frames, ShadowVRPlatform.getLoadingFrames());
        } finally {
            VRBaseServiceConnector.mLoadingAnimation.clear();
        }
    }

    @Test
    public void imageSliderCyclesTheFramesAndSkipsWhileNotReady() throws Exception {
        List<Bitmap> frames = new ArrayList<>();
        for (int i = 0; i < 3; i++)
            frames.add(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        List<Bitmap> drawn = Collections.synchronizedList(new ArrayList<Bitmap>());
        // A one-element array lets the error-listener lambda read a flag the test changes.
        boolean[] notReady = {true};
        ImageSlider slider = new ImageSlider(RuntimeEnvironment.getApplication(), frames);
        slider.setSlideMs(1);
        slider.setSlideNs(0);
        slider.setOnDrawListener(drawn::add);
        // While the listener returns true the slider draws nothing.
        slider.setOnErrorListener(() -> notReady[0]);

        slider.start();
        // Starting twice must not add a second cycle, since the first four draws have to run 0, 1,
        // 2, 0.
        slider.start();
        Thread.sleep(30);
        assertTrue(drawn.isEmpty());
        notReady[0] = false;
        for (int i = 0; i < 2000 && drawn.size() < 4; i++)
            Thread.sleep(2);
        slider.stop();
        slider.stop();
        // After the last frame the slider wraps back to the first.
        assertEquals(Arrays.asList(frames.get(0), frames.get(1), frames.get(2), frames.get(0)), drawn.subList(0, 4));
    }

    /** Forces the proxy: a binder that is not the stub itself, so asInterface cannot return it. */
    private static IBinder remote(final IBinder stub) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Passing each transaction to the real stub makes every call go through parcel
                // marshalling.
                return stub.transact(code, data, reply, flags);
            }
        };
    }

    @Test
    public void proxiesCarryTheCallsAcrossTheBinder() throws Exception {
        IVROverlayServiceManager proxy = IVROverlayServiceManager.Stub.asInterface(remote(manager));
        int id = proxy.genOverlayWithName("overlay", 2);
        assertEquals(VROverlayError.None, proxy.setBlendOverlayColor(id, 0.5f, 0.25f, 1f));
        // Index 1 of the colour read back is the 0.25 that was set.
        assertEquals(0.25f, proxy.getBlendOverlayColor(id)[1], 0);
        // id + 1 was never generated.
        assertEquals(VROverlayError.OverlayUnavailable, proxy.showOverlay(id + 1));
        assertEquals(VRActivityStatus.ON_RESUME, proxy.getVRActivityStatus());
        assertEquals(0, proxy.getVROverlayServices().length);
        proxy.onRayEvent(id, 0.5f, 0.25f, -1);
        // The ray event crosses the binder and reaches the recording callback with its arguments
        // intact, -1 included.
        assertEquals(List.of("onRayEvent[" + id + ", 0.5, 0.25, -1]"), events);

        // The activity callback's binder is wrapped too, so its calls also cross the binder.
        IVROverlayActivityCallback activity = IVROverlayActivityCallback.Stub.asInterface(
                remote(proxy.getActivityCallback().asBinder()));
        assertFalse(activity.isActivityDestroyed());
        assertEquals(VROverlayError.None,
                activity.asyncDrawBitmapToVRActivity(id, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), 1));
    }

    @Test
    public void callbackIsRegisteredAgainWhenTheManagerReconnects() throws Exception {
        // The connection is dropped and restored with the manager as the binder.
        decorator.mConnection.onServiceDisconnected(VROverlayServiceManager.COMPONENT);
        decorator.mConnection.onServiceConnected(VROverlayServiceManager.COMPONENT, manager);
        decorator.onVROverlayResume();
        shadowOf(getMainLooper()).idle();
        // After the next resume the manager again holds a callback that reports the activity
        // resumed.
        assertTrue(manager.getActivityCallback().isActivityResumed());
    }
}
