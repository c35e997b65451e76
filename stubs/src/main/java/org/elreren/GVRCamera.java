// Stand-in for the 3D engine fork's eye camera (org.elreren.GVRCamera): a scene object (children ride with the eye) with
// a render mask choosing which objects the eye sees.
package org.elreren;

public class GVRCamera extends GVRSceneObject {
    private int renderMask = GVRRenderData.BOTH_EYES;

    public GVRCamera(GVRContext gvrContext) {
        super(gvrContext);
    }

    public void setRenderMask(int renderMask) {
        this.renderMask = renderMask;
    }

    public int getRenderMask() {
        return renderMask;
    }
}
