package com.obravio.vridge.controller.devices.nolo;

import com.caliber.NoloClientLib;
import com.caliber.Nolo_ControllerStates;
import com.caliber.Nolo_Pose;
import com.caliber.Nolo_Quaternion;
import com.caliber.Nolo_Vector3;
import com.obravio.vridge.Communication.TrackingDataSender;

/**
 * One Nolo controller, read from the Nolo SDK by device type. A controller the SDK does not see
 * has no states, no rotation and sits at the origin.
 */
public class ControllerInput {
    // The ids the PC API knows the controllers by, and addresses haptic pulses to.
    public static final int PRIMARY_ID = 601;
    public static final int SECONDARY_ID = 602;

    // Nolo SDK button bits.
    public static final int NOLO_TOUCHPAD = 1;
    public static final int NOLO_TRIGGER = 1 << 1;
    public static final int NOLO_MENU = 1 << 2;
    public static final int NOLO_SYSTEM = 1 << 3;
    public static final int NOLO_GRIP = 1 << 4;

    // The longest pulse the PC sends, in microseconds; it vibrates at full strength.
    private static final int MAX_PULSE_US = 4000;

    private final int id;
    private final int deviceType;

    /**
     * The system button asks for a recenter.
     */
    public final Button recenterButton = new Button(NOLO_SYSTEM);

    public class Button {
        private final int mask;
        private boolean wasDown = false;

        Button(int mask) {
            this.mask = mask;
        }

        /**
         * With once true, a press is reported on the read that first sees it down, and not again
         * until the button was seen released.
         */
        public synchronized boolean isPressed(boolean once) {
            Nolo_ControllerStates states = getStates();
            boolean down = states != null && (states.getButtons() & mask) != 0;
            boolean pressed = down && !(once && wasDown);
            wasDown = down;
            return pressed;
        }
    }

    public ControllerInput(int id, int deviceType) {
        this.id = id;
        this.deviceType = deviceType;
    }

    /**
     * Nolo button bits to the button mask of the tracking packets, e.g. the trigger is bit 33.
     */
    public static long mapButtons(int noloMask) {
        return TrackingDataSender.buildButtonMask((noloMask & NOLO_TOUCHPAD) != 0, (noloMask & NOLO_TRIGGER) != 0,
                (noloMask & NOLO_MENU) != 0, (noloMask & NOLO_SYSTEM) != 0, (noloMask & NOLO_GRIP) != 0, false);
    }

    public Nolo_ControllerStates getStates() {
        return NoloClientLib.getControllerStatesByDeviceType(deviceType);
    }

    /**
     * x, y, z, w.
     */
    public float[] getOrientation() {
        Nolo_Pose pose = NoloClientLib.getPoseByDeviceType(deviceType);
        if (pose == null)
            return new float[]{0, 0, 0, 1};
        Nolo_Quaternion q = pose.getRot();
        return new float[]{q.getX(), q.getY(), q.getZ(), q.getW()};
    }

    public Nolo_Vector3 getPosition() {
        Nolo_Pose pose = NoloClientLib.getPoseByDeviceType(deviceType);
        return pose == null ? new Nolo_Vector3(0, 0, 0) : pose.getPos();
    }

    public int getId() {
        return id;
    }

    /**
     * 1 left, 2 right, as the controller proxy takes it.
     */
    public int getHand() {
        return deviceType == NoloClientLib.LEFT_CONTROLLER ? 1 : 2;
    }

    /**
     * The Nolo motor knows only a strength, so the pulse length sets it: 2000 us is 50%.
     */
    public void vibrate(int lengthUs, int timestampUs) {
        int intensity = Math.min(100, Math.max(0, lengthUs) * 100 / MAX_PULSE_US);
        NoloClientLib.triggerHapticPulse(deviceType, intensity);
    }
}
