package com.obravio.vridge.proto;

import com.google.protobuf.Internal;

/**
 * Control command from the PC, sent in Details on the control channel.
 */
public enum ControlType implements Internal.EnumLite {
    SwitchFromRegularToMoonlight(0),
    NotifyStreamActive(1),
    SetRemoteSetings(2),
    NotifySteamVrStarting(3),
    ToggleCameraPreview(4),
    ToggleReprojectionState(5);

    private final int value;

    private ControlType(int value) {
        this.value = value;
    }

    @Override
    public final int getNumber() {
        return this.value;
    }

    /**
     * Returns null for a number this build does not know; parsers then keep the number as an
     * unknown field.
     */
    public static ControlType forNumber(int value) {
        switch (value) {
            case 0:
                return SwitchFromRegularToMoonlight;
            case 1:
                return NotifyStreamActive;
            case 2:
                return SetRemoteSetings;
            case 3:
                return NotifySteamVrStarting;
            case 4:
                return ToggleCameraPreview;
            case 5:
                return ToggleReprojectionState;
            default:
                return null;
        }
    }
}
