/*
 * Drives the engine's frame under Robolectric, with ShadowFocusRenderer supplying two controller
 * records, then checks what ControllerManager hands out: the controller type, ids 501 and 502,
 * hands, poses, buttons and touchpad. It also checks that a frame whose poses match the last ones
 * hands out none. HeadsetActivity counts onStep calls and keeps the context given to onInit, so
 * the test can tell that one drawFrame ran init and a single step. A second test sends a haptic
 * pulse through ControllerManager past a null slot.
 */
package org.elreren;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.obravio.vridge.settings.ControllerSettings;
import com.obravio.vridge.settings.RemoteSettings;

import focus.host.ShadowFocusRenderer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.elreren.openvr.ControllerButtonState;
import org.elreren.openvr.ControllerManager;
import org.elreren.openvr.FrameworkController;
import org.elreren.openvr.PoseState;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FocusRendererTest {
    /**
     * The identity matrix, passed as the head pose to every getControllers call.
     */
    static final float[] HEAD = { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 };

    public static class HeadsetActivity extends GVRActivity {
        /**
         * Filled from the GVRMain callbacks and read by the test afterwards.
         */
        GVRContext initContext;
        int steps;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setMain(new GVRMain() {
                @Override
                public void onInit(GVRContext gvrContext) throws Throwable {
                    super.onInit(gvrContext);
                    initContext = gvrContext;
                }

                @Override
                public void onStep() {
                    steps++;
                }
            }, null);
            getGVRContext().setRemoteSettingsProxy(new Settings());
        }
    }

    @After
    public void holdControllersStill() {
        // The shadow's controller records are set through static calls, so they are cleared after
        // each test to keep them out of the next.
        ShadowFocusRenderer.reset();
    }

    /** The engine's frame: two controller records become two Focus controllers, and a repeat is dropped. */
    @Test
    public void frameHandsControllerRecordsToControllerManager() {
        HeadsetActivity activity = Robolectric.buildActivity(HeadsetActivity.class).create().get();
        GVRViewManager viewManager = activity.getViewManager();
        ControllerManager manager = viewManager.getControllerManager();

        // Both poses share one rotation and differ only in translation. The right controller is
        // lower and further ahead.
        float[] left = pose(-0.2f, 1.1f, -0.3f);
        float[] right = pose(0.2f, 1.0f, -0.4f);
        // Bytes 168-172: touchpad, trigger, menu, system, touch.
        ShadowFocusRenderer.setControllerRecord(0, left, 0.25f, -0.5f, new boolean[] { true, false, true, false, false }, true);
        ShadowFocusRenderer.setControllerRecord(1, right, 0f, 0f, new boolean[] { false, true, false, true, true }, false);

        viewManager.drawFrame(1 / 60f);
        // The view manager itself is the GVRContext handed to onInit.
        assertSame(viewManager, activity.initContext);
        assertEquals(1, activity.steps);
        // One frame renders two eyes.
        assertEquals(2, viewManager.getEyesRendered());

        List<FrameworkController> controllers = manager.getControllers(viewManager, HEAD);
        assertEquals(2, controllers.size());
        FrameworkController l = controllers.get(0);
        FrameworkController r = controllers.get(1);
        assertTrue(l instanceof FocusController);
        // Ids follow the record slots: slot 0 gives 501 and slot 1 gives 502.
        assertEquals(501, l.getId());
        assertEquals(502, r.getId());
        assertEquals("focus_3dof", l.getName());
        assertEquals(PoseState.HandType.Left, l.getPoseState().getHand());
        // A zero tolerance means the pose matrices pass through unchanged.
        assertArrayEquals(left, l.getPoseState().getPoseMatrix(), 0f);
        assertArrayEquals(right, r.getPoseState().getPoseMatrix(), 0f);
        assertFalse(l.getPoseState().isIs6DofPose());

        ControllerButtonState lb = l.getButtonState();
        assertTrue(lb.IsTouchpadPressed && lb.IsMenuPressed);
        assertFalse(lb.IsTriggerPressed || lb.IsSystemPressed || lb.IsGripPressed);
        // With a state frame the touch byte counts: not touched, though pressed.
        assertFalse(lb.IsTouchpadTouched);
        // The touch location is kept exactly, even though the touchpad counts as not touched.
        assertArrayEquals(new float[] { 0.25f, -0.5f }, lb.TouchpadTouchLocation, 0f);

        ControllerButtonState rb = r.getButtonState();
        assertTrue(rb.IsTriggerPressed && rb.IsSystemPressed);
        // A pressed trigger reads as a full analog value of 1.
        assertEquals(1f, rb.AnalogTriggerValue, 0f);
        // Without a state frame the touch byte is ignored and the touchpad press stands for it.
        assertFalse(rb.IsTouchpadTouched);
        assertFalse(r.getPoseState().isReceivedStateFrame());

        // The same poses again are a repeat, so none are handed on.
        assertTrue(manager.getControllers(viewManager, HEAD).isEmpty());

        // Unchanged records give the next frame no controllers at all.
        viewManager.drawFrame(1 / 60f);
        assertTrue(manager.getControllers(viewManager, HEAD).isEmpty());

        // Moving a controller makes a new set.
        ShadowFocusRenderer.setControllerRecord(0, pose(-0.1f, 1.1f, -0.3f), 0f, 0f, new boolean[0], true);
        viewManager.drawFrame(1 / 60f);
        assertEquals(2, manager.getControllers(viewManager, HEAD).size());
    }

    static float[] pose(float x, float y, float z) {
        // Row-major: the rotation block is fixed, and x, y and z fill elements 3, 7 and 11, the
        // last column of the first three rows.
        return new float[] { 0, 0, 1, x, 0, 1, 0, y, -1, 0, 0, z, 0, 0, 0, 1 };
    }

    /**
     * Remote settings with controllers on, default ControllerSettings, and the Finch getters off,
     * empty or zero.
     */
    static class Settings implements RemoteSettings {
        public boolean isControllersEnabled() {
            return true;
        }

        public ControllerSettings getControllerSettings() {
            return new ControllerSettings();
        }

        public boolean isFinchStartupAllowed() {
            return false;
        }

        public boolean isFinchEnabled() {
            return false;
        }

        public String getFinchControllerType() {
            return "";
        }

        public int getFinchCalibrationMode() {
            return 0;
        }

        public List<Float> getFinchHeadOffset() {
            return Arrays.asList(0f, 0f, 0f);
        }
    }

    /** A haptic pulse passes over an empty slot in the registered controllers and reaches the one after it. */
    @Test
    public void hapticPulseSkipsAnEmptySlot() {
        final List<Integer> pulses = new ArrayList<Integer>();
        // The anonymous controller passes null to its constructor and only records the duration of
        // each pulse it receives.
        FrameworkController right = new FrameworkController(null) {
            public void update() {
            }

            public boolean isActive() {
                return true;
            }

            public String getName() {
                return "focus_3dof";
            }

            public int getId() {
                return 502;
            }

            public void sendHapticPulse(int duration, int strength) {
                pulses.add(duration);
            }
        };
        ControllerManager manager = new ControllerManager();
        // Slot 0 is left empty ahead of the one real controller.
        manager.setControllers(new FrameworkController[] { null, right });
        manager.sendHapticPulse(502, 2000, 0);
        // Exactly one pulse, with the duration 2000 that was sent to id 502, so the null slot was
        // passed over without failing.
        assertEquals(Arrays.asList(2000), pulses);
    }
}
