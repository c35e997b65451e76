package org.elreren.openvr;

import org.elreren.GVRContext;

/**
 * A controller the tracking packets carry: its latest pose and buttons, and what kind of controller it is.
 */
public abstract class FrameworkController {
    private final GVRContext context;
    private volatile PoseState poseState;
    private volatile ControllerButtonState buttonState;

    public FrameworkController(GVRContext context) {
        this.context = context;
    }

    public GVRContext getContext() {
        return context;
    }

    public PoseState getPoseState() {
        return poseState;
    }

    public void setPoseState(PoseState poseState) {
        this.poseState = poseState;
    }

    public ControllerButtonState getButtonState() {
        return buttonState;
    }

    public void setButtonState(ControllerButtonState buttonState) {
        this.buttonState = buttonState;
    }

    /** Reads the controller's newest pose and buttons. */
    public abstract void update();

    public abstract boolean isActive();

    public abstract String getName();

    public abstract int getId();

    public abstract void sendHapticPulse(int controllerId, int lengthMicroseconds);
}
