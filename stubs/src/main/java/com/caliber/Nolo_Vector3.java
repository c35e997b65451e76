// Stand-in for the Nolo SDK's 3D vector (com.caliber.Nolo_Vector3): a position in metres.
package com.caliber;

public class Nolo_Vector3 {
    private final float x, y, z;

    public Nolo_Vector3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getZ() {
        return z;
    }
}
