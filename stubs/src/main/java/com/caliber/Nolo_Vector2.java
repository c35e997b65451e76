// Stand-in for the Nolo SDK's 2D vector (com.caliber.Nolo_Vector2): a touchpad position.
package com.caliber;

public class Nolo_Vector2 {
    private final float x, y;

    public Nolo_Vector2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
