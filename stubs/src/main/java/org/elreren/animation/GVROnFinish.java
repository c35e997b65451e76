// Stand-in for the 3D engine fork's animation end callback (org.elreren.animation.GVROnFinish).
package org.elreren.animation;

public interface GVROnFinish {
    void finished(GVRAnimation animation);
}
