package org.elreren.openvr;

import com.obravio.vridge.settings.ControllerSettings;

/**
 * One controller's buttons and touchpad, as they go into the tracking packets.
 */
public class ControllerButtonState {
    public float[] TouchpadTouchLocation;
    public float AnalogTriggerValue;
    public float AnalogGripValue;

    public boolean IsTouchpadPressed;
    public boolean IsTriggerPressed;
    public boolean IsMenuPressed;
    public boolean IsSystemPressed;
    public boolean IsGripPressed;
    public boolean IsAPressed;

    public boolean IsTouchpadTouched;
    public boolean IsTriggerTouched;
    public boolean IsMenuTouched;
    public boolean IsSystemTouched;

    public final ControllerSettings Settings;

    /**
     * gripPressed is null for a controller without a grip button, and touchpadTouched null when the controller did
     * not report touches this time; a pressed touchpad then counts as touched. The trigger is digital, so its analog
     * value is 0 or 1. touchpadXY runs from -1 to 1 on each axis.
     */
    public ControllerButtonState(Boolean gripPressed, boolean touchpadPressed, Boolean touchpadTouched,
            boolean menuPressed, boolean triggerPressed, boolean systemPressed, float[] touchpadXY,
            ControllerSettings settings) {
        IsGripPressed = gripPressed != null && gripPressed;
        IsTouchpadPressed = touchpadPressed;
        IsTouchpadTouched = touchpadTouched != null ? touchpadTouched : touchpadPressed;
        IsMenuPressed = menuPressed;
        IsTriggerPressed = triggerPressed;
        IsSystemPressed = systemPressed;

        IsMenuTouched = menuPressed;
        IsTriggerTouched = triggerPressed;
        IsSystemTouched = systemPressed;

        AnalogTriggerValue = triggerPressed ? 1f : 0f;
        AnalogGripValue = IsGripPressed ? 1f : 0f;
        TouchpadTouchLocation = touchpadXY;
        Settings = settings;
    }
}
