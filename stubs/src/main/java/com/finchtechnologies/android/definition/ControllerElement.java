// Stand-in for the Finch SDK definition type (com.finchtechnologies.android.definition.ControllerElement).
package com.finchtechnologies.android.definition;

public enum ControllerElement {
    Touchpad, Trigger, Menu, Home, Grip
}
