package org.elreren.utility;

import com.finchtechnologies.android.definition.Quaternion;
import com.finchtechnologies.android.definition.Vector3;

public class Math3D {
    /**
     * Rotates v by the unit quaternion q (q v q*). For example, a quarter turn about y,
     * q = (0, 0.7071, 0, 0.7071), takes (1, 0, 0) to (0, 0, -1).
     */
    public static Vector3 QuatMulVector(Quaternion q, Vector3 v) {
        // t = 2 (q.xyz x v); v' = v + w t + q.xyz x t
        float tx = 2 * (q.y * v.z - q.z * v.y);
        float ty = 2 * (q.z * v.x - q.x * v.z);
        float tz = 2 * (q.x * v.y - q.y * v.x);
        return new Vector3(v.x + q.w * tx + (q.y * tz - q.z * ty),
                v.y + q.w * ty + (q.z * tx - q.x * tz),
                v.z + q.w * tz + (q.x * ty - q.y * tx));
    }
}
