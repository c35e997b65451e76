// Stand-in for the 3D engine fork's camera rig (org.elreren.GVRCameraRig): the head object holding the two eye cameras.
package org.elreren;

public class GVRCameraRig extends GVRSceneObject {
    private static long nextHandle = 1;

    private final long nativeHandle;
    private GVRCamera leftCamera;
    private GVRCamera rightCamera;

    protected GVRCameraRig(GVRContext gvrContext) {
        super(gvrContext);
        synchronized (GVRCameraRig.class) {
            nativeHandle = nextHandle++;
        }
    }

    public void attachLeftCamera(GVRCamera camera) {
        leftCamera = camera;
        addChildObject(camera);
    }

    public void attachRightCamera(GVRCamera camera) {
        rightCamera = camera;
        addChildObject(camera);
    }

    public GVRCamera getLeftCamera() {
        return leftCamera;
    }

    public GVRCamera getRightCamera() {
        return rightCamera;
    }

    /** The handle the native renderer knows this rig by. */
    public long getNative() {
        return nativeHandle;
    }
}
