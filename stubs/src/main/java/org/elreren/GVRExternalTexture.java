// Stand-in for the 3D engine fork's external (OES) texture (org.elreren.GVRExternalTexture): a texture name a
// SurfaceTexture can be built on.
package org.elreren;

public class GVRExternalTexture extends GVRTexture {
    public GVRExternalTexture(GVRContext context) {
        super(context);
    }
}
