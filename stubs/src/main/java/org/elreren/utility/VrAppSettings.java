// Stand-in for the 3D engine fork's app settings (org.elreren.utility.VrAppSettings): the eye buffer size.
package org.elreren.utility;

/**
 * DEFAULT_FBO_RESOLUTION is a mutable static read when each buffer object is built, so changing it
 * affects only later settings.
 */
public class VrAppSettings {
    public static int DEFAULT_FBO_RESOLUTION = 1024;

    private final EyeBufferParams eyeBufferParams = new EyeBufferParams();

    public EyeBufferParams getEyeBufferParams() {
        return eyeBufferParams;
    }

    public static class EyeBufferParams {
        private int resolutionWidth = DEFAULT_FBO_RESOLUTION;
        private int resolutionHeight = DEFAULT_FBO_RESOLUTION;

        public void setResolutionWidth(int width) {
            resolutionWidth = width;
        }

        public void setResolutionHeight(int height) {
            resolutionHeight = height;
        }

        public int getResolutionWidth() {
            return resolutionWidth;
        }

        public int getResolutionHeight() {
            return resolutionHeight;
        }
    }
}
