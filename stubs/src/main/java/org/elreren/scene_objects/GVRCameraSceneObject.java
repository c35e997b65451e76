// Stand-in for the 3D engine fork's camera preview quad (org.elreren.scene_objects.GVRCameraSceneObject): opens the
// back camera (android.hardware.Camera) and streams its preview into an external texture; nothing is drawn.
package org.elreren.scene_objects;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.io.IOException;

import org.elreren.GVRContext;
import org.elreren.GVRExternalTexture;
import org.elreren.GVRSceneObject;
import org.elreren.utility.Log;

/**
 * A constructor that returns leaves an open camera feeding a SurfaceTexture built on the external
 * texture's id, and otherwise GVRCameraAccessException is thrown; setUpCameraForVrMode fixes the
 * fps range and starts the preview, pause and resume toggle it, and close releases both camera and
 * SurfaceTexture.
 */
@SuppressWarnings("deprecation")
public class GVRCameraSceneObject extends GVRSceneObject {
    private static final String TAG = "GVRCameraSceneObject";
    private Camera camera;
    private final SurfaceTexture surfaceTexture;

    public GVRCameraSceneObject(GVRContext gvrContext, float width, float height) throws GVRCameraAccessException {
        this(gvrContext, width, height, new GVRExternalTexture(gvrContext));
    }

    private GVRCameraSceneObject(GVRContext gvrContext, float width, float height, GVRExternalTexture texture)
            throws GVRCameraAccessException {
        super(gvrContext, width, height, texture);
        surfaceTexture = new SurfaceTexture(texture.getId());
        try {
            // Camera.open() gives null on a phone without a camera; Robolectric's would open one anyway.
            camera = Camera.getNumberOfCameras() > 0 ? Camera.open() : null;
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            throw new GVRCameraAccessException("Cannot open the camera");
        }
        try {
            camera.setPreviewTexture(surfaceTexture);
        } catch (IOException e) {
            camera.release();
            throw new GVRCameraAccessException(e.getMessage());
        }
    }

    public Camera.Size GetPreviewSize() {
        return camera.getParameters().getPreviewSize();
    }

    /** fpsMode 0 takes 30 frames per second, any other 60, within what the camera offers. */
    public void setUpCameraForVrMode(int fpsMode) {
        Camera.Parameters parameters = camera.getParameters();
        int fps = (fpsMode == 0 ? 30 : 60) * 1000;
        parameters.setPreviewFpsRange(fps, fps);
        camera.setParameters(parameters);
        camera.startPreview();
    }

    public void pause() {
        if (camera != null) {
            camera.stopPreview();
            Log.d(TAG, "camera preview stopped");
        }
    }

    public void resume() {
        if (camera != null) {
            camera.startPreview();
            Log.d(TAG, "camera preview started");
        }
    }

    public void close() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        surfaceTexture.release();
    }

    public static class GVRCameraAccessException extends Exception {
        public GVRCameraAccessException(String message) {
            super(message);
        }
    }
}
