// Stand-in for the 3D engine fork's texture (org.elreren.GVRTexture): a texture name handed out by the context and the
// image size; nothing is uploaded.
package org.elreren;

public class GVRTexture {
    private final int id;
    private final int width;
    private final int height;

    public GVRTexture(GVRContext context) {
        this(context, 0, 0);
    }

    GVRTexture(GVRContext context, int width, int height) {
        this.id = context.generateTextureId();
        this.width = width;
        this.height = height;
    }

    /** The GL texture name. */
    public int getId() {
        return id;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
