// Stand-in for the Nolo SDK's rotation (com.caliber.Nolo_Quaternion).
package com.caliber;

public class Nolo_Quaternion {
    private final float x, y, z, w;

    public Nolo_Quaternion(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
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

    public float getW() {
        return w;
    }
}
