package com.obravio.vridge.util;

import org.joml.Quaternionf;

/**
 * Converts a rotation quaternion to Euler angles in radians. The order names the axes from the
 * first rotation applied in the reference frame to the last, and element [0] is the angle about
 * the first of them, which for xzy is the angle about y (the yaw).
 */
public class AngleConverter {
    public enum RotationOrder {
        xzy
    }

    /**
     * For example, a quaternion for 90 degrees about y gives [pi/2, 0, 0] in xzy order.
     */
    public static double[] toEulerAngles(Quaternionf q, RotationOrder order) {
        double x = q.x, y = q.y, z = q.z, w = q.w;
        double[] result = new double[3];
        switch (order) {
            case xzy:
                // R = Ry(a) * Rz(b) * Rx(c), read off the rotation matrix elements.
                result[0] = Math.atan2(2 * (w * y - x * z), w * w + x * x - y * y - z * z);
                result[1] = Math.asin(clamp(2 * (x * y + w * z)));
                result[2] = Math.atan2(2 * (w * x - y * z), w * w - x * x + y * y - z * z);
                break;
        }
        return result;
    }

    // Rounding can push the sine slightly past 1 at the poles.
    private static double clamp(double v) {
        return Math.max(-1.0, Math.min(1.0, v));
    }
}
