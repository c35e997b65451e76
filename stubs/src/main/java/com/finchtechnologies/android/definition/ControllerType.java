// Stand-in for the Finch SDK definition type (com.finchtechnologies.android.definition.ControllerType): the kind of
// Finch controllers, by the number the app's ControllerMode gives.
package com.finchtechnologies.android.definition;

public enum ControllerType {
    Unknown(0), Shift(1), Dash(2), VDash(3);

    private final int id;

    ControllerType(int id) {
        this.id = id;
    }

    public static ControllerType fromInt(int id) {
        for (ControllerType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return Unknown;
    }
}
