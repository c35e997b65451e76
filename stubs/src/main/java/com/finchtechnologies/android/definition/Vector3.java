// Stand-in for the Finch SDK definition type (com.finchtechnologies.android.definition.Vector3).
package com.finchtechnologies.android.definition;

public class Vector3 {
    public float x, y, z;

    public Vector3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
