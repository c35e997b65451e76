package com.obravio.vridge.settings;

import java.util.List;

/**
 * The settings the PC sends for controllers and Finch, read through GVRContext.getRemoteSettingsProxy().
 */
public interface RemoteSettings {
    boolean isControllersEnabled();

    ControllerSettings getControllerSettings();

    boolean isFinchStartupAllowed();

    boolean isFinchEnabled();

    /** "VDash", "Dash" or "Shift". */
    String getFinchControllerType();

    /** 0 turns calibration off. */
    int getFinchCalibrationMode();

    /** The x, y, z offset from the headset to the point Finch tracks from. */
    List<Float> getFinchHeadOffset();
}
