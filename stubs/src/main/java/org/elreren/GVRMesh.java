// Stand-in for the 3D engine fork's mesh (org.elreren.GVRMesh): keeps the quad's size, draws nothing.
package org.elreren;

public class GVRMesh {
    private final float width;
    private final float height;

    public GVRMesh(GVRContext context, float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
