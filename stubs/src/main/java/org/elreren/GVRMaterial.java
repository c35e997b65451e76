// Stand-in for the 3D engine fork's material (org.elreren.GVRMaterial): shader id, texture and opacity.
package org.elreren;

public class GVRMaterial {
    private final int shaderId;
    private final GVRTexture texture;
    private float opacity = 1f;

    public GVRMaterial(GVRContext context, int shaderId, GVRTexture texture) {
        this.shaderId = shaderId;
        this.texture = texture;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public float getOpacity() {
        return opacity;
    }

    public int getShaderId() {
        return shaderId;
    }

    public GVRTexture getMainTexture() {
        return texture;
    }

    public static class GVRShaderType {
        public static class Texture {
            public static final int ID = 1;
        }

        /** Side-by-side stereo from an external (OES) texture: each eye samples its half. */
        public static class OESHorizontalStereo {
            public static final int ID = 2;
        }
    }
}
