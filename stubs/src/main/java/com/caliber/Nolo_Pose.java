// Stand-in for the Nolo SDK's device pose (com.caliber.Nolo_Pose): position, rotation and whether the base station sees
// the device.
package com.caliber;

public class Nolo_Pose {
    private final Nolo_Vector3 pos;
    private final Nolo_Quaternion rot;
    private final boolean tracked;

    public Nolo_Pose(Nolo_Vector3 pos, Nolo_Quaternion rot, boolean tracked) {
        this.pos = pos;
        this.rot = rot;
        this.tracked = tracked;
    }

    public Nolo_Vector3 getPos() {
        return pos;
    }

    public Nolo_Quaternion getRot() {
        return rot;
    }

    public boolean isTracked() {
        return tracked;
    }
}
