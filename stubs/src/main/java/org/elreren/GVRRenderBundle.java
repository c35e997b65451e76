// Stand-in for the 3D engine fork's render bundle (org.elreren.GVRRenderBundle): the eye buffers the views render into.
package org.elreren;

import org.elreren.utility.VrAppSettings;

public class GVRRenderBundle {
    private final int width;
    private final int height;

    GVRRenderBundle(VrAppSettings settings) {
        width = settings.getEyeBufferParams().getResolutionWidth();
        height = settings.getEyeBufferParams().getResolutionHeight();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
