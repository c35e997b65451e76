// Stand-in for the 3D engine fork's custom-projection camera (org.elreren.GVRCustomCamera).
package org.elreren;

public class GVRCustomCamera extends GVRCamera {
    public GVRCustomCamera(GVRContext gvrContext) {
        super(gvrContext);
    }
}
