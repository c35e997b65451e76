// Stand-in for the Finch SDK definition type (com.finchtechnologies.android.definition.RecenterMode).
package com.finchtechnologies.android.definition;

public enum RecenterMode {
    HmdRotation
}
