// Stand-in for the Finch SDK definition type (com.finchtechnologies.android.definition.BodyRotationMode).
package com.finchtechnologies.android.definition;

public enum BodyRotationMode {
    ShoulderRotation
}
