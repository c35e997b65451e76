package com.obravio.vridge.remote;

import com.obravio.vridge.Communication.hub.ConnectionHub;
import com.obravio.vridge.proto.ControllerOptions;
import com.obravio.vridge.settings.ControllerSettings;
import com.obravio.vridge.settings.RemoteSettings;

import java.util.Arrays;
import java.util.List;

/**
 * The remote settings as the PC last sent them: each call reads the hub's current ServerMessage,
 * so a new message applies at once. Before the first message every setting has its default.
 */
public class RemoteSettingsProxy implements RemoteSettings {
    private final ControllerSettings controllerSettings = new ControllerSettings();

    private static ControllerOptions options() {
        return ConnectionHub.getCurrentMessage().getControllerOptions();
    }

    @Override
    public boolean isControllersEnabled() {
        return options().getControllersEnabled();
    }

    @Override
    public ControllerSettings getControllerSettings() {
        return controllerSettings;
    }

    @Override
    public boolean isFinchStartupAllowed() {
        return options().getFinchStartupAllowed();
    }

    @Override
    public boolean isFinchEnabled() {
        return options().getFinchEnabled();
    }

    @Override
    public String getFinchControllerType() {
        return options().getFinchControllerType();
    }

    @Override
    public int getFinchCalibrationMode() {
        return options().getFinchCalibrationMode();
    }

    /**
     * Three entries (x, y, z); no offset when the PC sent fewer.
     */
    @Override
    public List<Float> getFinchHeadOffset() {
        List<Float> offset = options().getFinchHeadOffsetList();
        return offset.size() >= 3 ? offset : Arrays.asList(0f, 0f, 0f);
    }

    public boolean isNoloEnabled() {
        return options().getNoloEnabled();
    }

    public boolean isHapticsEnabled() {
        return options().getHapticsEnabled();
    }

    public boolean useNoloRotation() {
        return options().getUseNoloRotation();
    }

    public boolean swapYZ() {
        return options().getSwapYz();
    }
}
