// Stand-in for the Finch SDK definition type (com.finchtechnologies.android.definition.Quaternion).
package com.finchtechnologies.android.definition;

public class Quaternion {
    public float x, y, z, w;

    public Quaternion(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }
}
