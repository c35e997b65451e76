// Stand-in for the 3D engine fork's per-frame callback (org.elreren.GVRDrawFrameListener).
package org.elreren;

public interface GVRDrawFrameListener {
    /** frameTime is the time since the previous frame, in seconds. */
    void onDrawFrame(float frameTime);
}
