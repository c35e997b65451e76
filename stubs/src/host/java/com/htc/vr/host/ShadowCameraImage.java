// Stand-in for the camera's image buffers behind ImageReader (nativeCreatePlanes): a YUV_420_888 image gets its
// three planes, a full-size luma plane and two quarter-size chroma planes, of the grey the sensor stand-in sees.
package com.htc.vr.host;

import android.graphics.ImageFormat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.util.Arrays;

@Implements(className = "android.media.ImageReader$SurfaceImage")
public class ShadowCameraImage extends ShadowImageReader.ShadowSurfaceImage {
    @RealObject
    private Object image;

    @Implementation
    protected Object nativeCreatePlanes(int numPlanes, int format, long usage) throws ClassNotFoundException {
        Class<?> planeClass = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane");
        Object planes = Array.newInstance(planeClass, numPlanes);
        int w = getWidth();
        int h = getHeight();
        for (int i = 0; i < numPlanes; i++) {
            boolean luma = i == 0 || getFormat() != ImageFormat.YUV_420_888;
            byte[] bytes = new byte[luma ? w * h : w * h / 4];
            // Every byte is 0x80 here, whatever was drawn to the surface, whereas a real
            // SurfaceImage plane maps the buffer the producer actually filled.
            Arrays.fill(bytes, (byte) 0x80);
            Array.set(planes, i, ReflectionHelpers.callConstructor(planeClass,
                    ClassParameter.from(image.getClass(), image), ClassParameter.from(int.class, luma ? w : w / 2),
                    ClassParameter.from(int.class, 1), ClassParameter.from(ByteBuffer.class, ByteBuffer.wrap(bytes))));
        }
        return planes;
    }
}
