// Stand-in for the 3D engine fork's render data (org.elreren.GVRRenderData): mesh, material, order, depth test, mask.
package org.elreren;

public class GVRRenderData {
    /** Mask for both eyes: bit 1 left, bit 2 right. */
    public static final int BOTH_EYES = 3;

    private GVRMesh mesh;
    private final GVRMaterial material;
    private int renderingOrder = 2000;
    private boolean depthTest = true;
    private int renderMask = BOTH_EYES;

    GVRRenderData(GVRMaterial material) {
        this.material = material;
    }

    public void setMesh(GVRMesh mesh) {
        this.mesh = mesh;
    }

    public GVRMesh getMesh() {
        return mesh;
    }

    public GVRMaterial getMaterial() {
        return material;
    }

    public void setRenderingOrder(int renderingOrder) {
        this.renderingOrder = renderingOrder;
    }

    public int getRenderingOrder() {
        return renderingOrder;
    }

    public void setDepthTest(boolean depthTest) {
        this.depthTest = depthTest;
    }

    public boolean getDepthTest() {
        return depthTest;
    }

    public void setRenderMask(int renderMask) {
        this.renderMask = renderMask;
    }

    public int getRenderMask() {
        return renderMask;
    }
}
