/*
 * Drives overlay input from end to end. Each test builds a host with a resumed VR activity, starts
 * TypeService with an overlay type and shows the two-button column on that overlay. It then feeds
 * ray positions and Trigger events to the manager and checks the hover, focus, touch and click
 * effects on the buttons. Ray coordinates are fractions of the 200 x 200 px column, with v
 * counting from the bottom, so v above 0.5 lands on the top button and v below 0.5 lands on the
 * bottom one.
 */
package com.htc.vr.sdk.overlay;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.htc.vr.host.ShadowVRPlatform;
import com.htc.vr.sdk.VREventType;
import com.htc.vr.sdk.VRInputId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rays and buttons as the runtime sends them: through the manager to each service's event callback. */
@RunWith(RobolectricTestRunner.class)
public class VROverlayInputTest {
    private OverlayTestHost host;
    /**
     * Button texts in click order, filled by the one listener that both buttons share.
     */
    private final List<String> clicks = new ArrayList<>();
    /**
     * Masked actions of every touch event that reaches the top button, in arrival order.
     */
    private final List<Integer> topTouches = new ArrayList<>();
    private LinearLayout view;
    private Button top, bottom;

    @Before
    public void setUp() throws Exception {
        // A new host per test gives each test its own manager, owner activity and decorator.
        host = new OverlayTestHost();
        view = host.twoButtons(v -> clicks.add(((Button) v).getText().toString()));
        top = (Button) view.getChildAt(0);
        bottom = (Button) view.getChildAt(1);
        // add returns true, so the expression ends as false; the button's own touch handling still
        // runs and can turn a down and an up into a click.
        top.setOnTouchListener((v, e) -> topTouches.add(e.getActionMasked()) && false);
    }

    /**
     * Every button event here is a Trigger, so only the event type and the device number vary.
     */
    private void button(VREventType type, int device) throws Exception {
        host.manager.onButtonDeviceEvent(type, VRInputId.Trigger, device);
    }

    @Test
    public void systemDialogTurnsRaysAndTheFocusedDevicesButtonsIntoTouches() throws Exception {
        // Type 5 makes TypeService ask for a system dialog on resume, which the cast below depends
        // on.
        OverlayTestHost.TypeService service = host.start(OverlayTestHost.TypeService.class, 5);
        VRSystemDialogOverlay dialog = (VRSystemDialogOverlay) service.overlay;
        List<VREventType> outOfBound = new ArrayList<>();
        // Only button events that the dialog reports as falling outside it land here; the last
        // unpress of the test is expected to be the only one.
        dialog.setOnOutOfBoundButtonEventListener((type, input, device) -> outOfBound.add(type));
        assertEquals(VROverlayError.None, dialog.showOverlay(view));
        assertTrue(ShadowVRPlatform.hasOverlayFocus());
        int id = dialog.getOverlayId();

        // v counts from the bottom: 0.75 is the top button.
        host.manager.onRayEvent(id, 0.5f, 0.75f, 0);
        // Identity check that the ray from device 0 hit the top button.
        assertTrue(top == dialog.mHitView);
        host.manager.onRayEvent(id, 0.5f, 0.25f, 1); // another device: focus stays with device 0
        assertTrue(top == dialog.mHitView);

        // Together with the two lines below, this yields exactly one DOWN and one UP with two
        // MOVEs between them, so the duplicate press adds no second DOWN.
        button(VREventType.ButtonPressed, 0);
        button(VREventType.ButtonPressed, 0); // the same event within 100 ms is dropped
        button(VREventType.ButtonUnpressed, 0);
        // Runs the work queued on the main looper before the touches and clicks are checked.
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_UP), topTouches);
        assertEquals(List.of("top"), clicks);
        // Sleeping past the 100 ms window makes the next press count again, giving a fifth touch
        // that is a new DOWN.
        Thread.sleep(110);
        button(VREventType.ButtonPressed, 0);
        assertEquals(MotionEvent.ACTION_DOWN, (int) topTouches.get(4));

        // With the ray outside the dialog, the next unpress from the focused device goes to the
        // out-of-bound listener instead of to a view.
        host.manager.onRayEvent(id, -1f, -1f, 0); // the ray left the dialog
        button(VREventType.ButtonUnpressed, 0);
        assertEquals(List.of(VREventType.ButtonUnpressed), outOfBound);

        assertEquals(VROverlayError.None, dialog.hideOverlay());
        assertFalse(ShadowVRPlatform.hasOverlayFocus());
    }

    @Test
    public void gazeHeldOnAButtonFillsTheActivitysRingThenClicksIt() throws Exception {
        host.activity.triggerClientReady();
        OverlayTestHost.TypeService service = host.start(OverlayTestHost.TypeService.class, 5);
        VRSystemDialogOverlay dialog = (VRSystemDialogOverlay) service.overlay;
        dialog.showOverlay(view);
        // Device -1 with v 0.25 rests on the bottom button, and no button event follows, so only
        // holding the ray there can produce the click.
        host.manager.onRayEvent(dialog.getOverlayId(), 0.5f, 0.25f, -1);
        // Identity set, so each distinct bitmap object counts once even if two frames are equal in
        // content.
        Set<Bitmap> ring = Collections.newSetFromMap(new IdentityHashMap<>());
        // Polls at most 1500 times with 10 ms sleeps, about 15 s, and stops at the first click;
        // each round runs the main looper and records the current gaze bitmap.
        for (int i = 0; i < 1500 && clicks.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
            ring.add(ShadowVRPlatform.getGaze());
        }
        assertEquals(List.of("bottom"), clicks);
        // More than ten distinct frames show that the ring was drawn in steps before the click.
        assertTrue(ring.size() > 10);
        host.activity.onVRActivityPause(); // the ring's frames are shared: released for later tests
    }

    @Test
    public void keyboardHitTestsFromTheBottomAndClicksTheHitKey() throws Exception {
        OverlayTestHost.TypeService service = host.start(OverlayTestHost.TypeService.class, 6);
        VRKeyboardOverlay keyboard = (VRKeyboardOverlay) service.overlay;
        List<Integer> keys = new ArrayList<>();
        keyboard.setOverlayOnKeyboardEventListener(view, (code, mods) -> keys.add(code));
        assertEquals(VROverlayError.None, keyboard.showOverlay(view));

        // Keyboard rays here use id -1 rather than the overlay id; v 0.75 puts the ray on the top
        // key, which becomes both hovered and focused.
        host.manager.onRayEvent(-1, 0.5f, 0.75f, 0);
        assertTrue(top.isHovered());
        assertTrue(top.isFocused());
        assertEquals(0.5f, keyboard.mKeyboardViewY, 1e-6);
        // On the border between the keys nothing is hit, and the top key is left.
        host.manager.onRayEvent(-1, 0.5f, 0.5f, 0);
        assertFalse(top.isHovered());
        // u 0.25 and v 0.25 land on the bottom key; the stored x keeps the ray's u unchanged.
        host.manager.onRayEvent(-1, 0.25f, 0.25f, 0);
        assertTrue(bottom.isHovered());
        assertEquals(0.25f, keyboard.mKeyboardViewX, 1e-6);

        // Press then unpress from device 0 clicks the key that is hovered at that moment.
        button(VREventType.ButtonPressed, 0);
        button(VREventType.ButtonUnpressed, 0);
        assertEquals(List.of("bottom"), clicks);

        // Key code 65 with an empty modifier array goes straight to the listener registered for
        // this view.
        assertEquals(VROverlayError.None, keyboard.sendKeyboardViewKeyCode(65, new int[0]));
        assertEquals(List.of(65), keys);
    }

    @Test
    public void permissionDialogClicksTheViewUnderTheRay() throws Exception {
        OverlayTestHost.TypeService service = host.start(OverlayTestHost.TypeService.class, 8);
        VRPermissionOverlay permission = (VRPermissionOverlay) service.overlay;
        permission.showOverlay(view);

        // v 0.25 puts the ray on the bottom button; only device 0 has a hit view.
        host.manager.onRayEvent(permission.getOverlayId(), 0.5f, 0.25f, 0);
        assertTrue(bottom.isHovered());
        button(VREventType.ButtonUnpressed, 1); // another device has no hit view
        button(VREventType.ButtonUnpressed, 0);
        assertEquals(List.of("bottom"), clicks);
        // The top button gets no touch events at all during this exchange.
        assertArrayEquals(new Object[0], topTouches.toArray());
    }

    @Test
    public void aRayMovingOnAKeyHoversItInTheKeysPixels() throws Exception {
        List<String> moves = new ArrayList<>();
        // Records only hover-move positions and returns false, so normal hover handling still
        // runs.
        top.setOnHoverListener((v, e) -> e.getActionMasked() == MotionEvent.ACTION_HOVER_MOVE
                && moves.add(e.getX() + " " + e.getY()) && false);
        ((VRCustomizeOverlay) host.start(OverlayTestHost.TypeService.class, 2).overlay).showOverlay(view);
        moveOnTop();
        ((VRKeyboardOverlay) host.start(OverlayTestHost.TypeService.class, 6).overlay).showOverlay(view);
        moveOnTop();
        ((VRPermissionOverlay) host.start(OverlayTestHost.TypeService.class, 8).overlay).showOverlay(view);
        moveOnTop();
        // Customize, keyboard and permission overlays all report the same key-local position. u
        // 0.25 of 200 px is 50; v 0.8 of 200 px is 160 px above the column's bottom, which is 60
        // px above the top key's lower edge at 100.
        assertEquals(List.of("50.0 60.0", "50.0 60.0", "50.0 60.0"), moves);
    }

    /** Onto the top key, 50 px from its left and 60 px up from its bottom, then off it. */
    private void moveOnTop() throws Exception {
        // Enters the top key first, so the next ray produces a hover move rather than an enter.
        host.manager.onRayEvent(-1, 0.5f, 0.75f, 0);
        host.manager.onRayEvent(-1, 0.25f, 0.8f, 0);
        // The border at v 0.5 hits nothing, so the key is left and the next overlay starts with it
        // unhovered.
        host.manager.onRayEvent(-1, 0.5f, 0.5f, 0);
    }
}
