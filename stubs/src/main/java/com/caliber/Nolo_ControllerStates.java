// Stand-in for the Nolo SDK's controller input (com.caliber.Nolo_ControllerStates): pressed and touched button masks
// and the touchpad position.
package com.caliber;

public class Nolo_ControllerStates {
    private final int buttons;
    private final int touches;
    private final Nolo_Vector2 touchpadAxis;

    public Nolo_ControllerStates(int buttons, int touches, Nolo_Vector2 touchpadAxis) {
        this.buttons = buttons;
        this.touches = touches;
        this.touchpadAxis = touchpadAxis;
    }

    public int getButtons() {
        return buttons;
    }

    public int getTouches() {
        return touches;
    }

    public Nolo_Vector2 getTouchpadAxis() {
        return touchpadAxis;
    }
}
