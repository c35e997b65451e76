// Stand-in for the 3D engine fork's scene (org.elreren.GVRScene): the root of the scene graph and its camera rig, made
// by the backend with one camera per eye.
package org.elreren;

public class GVRScene extends GVRSceneObject {
    private final GVRCameraRig mainCameraRig;

    public GVRScene(GVRContext gvrContext) {
        super(gvrContext);
        mainCameraRig = gvrContext.getActivity().getDelegate().makeCameraRig(gvrContext);
        mainCameraRig.attachLeftCamera(new GVRCamera(gvrContext));
        mainCameraRig.attachRightCamera(new GVRCamera(gvrContext));
        addChildObject(mainCameraRig);
    }

    public GVRCameraRig getMainCameraRig() {
        return mainCameraRig;
    }

    public void addSceneObject(GVRSceneObject sceneObject) {
        addChildObject(sceneObject);
    }

    public void removeSceneObject(GVRSceneObject sceneObject) {
        removeChildObject(sceneObject);
    }
}
