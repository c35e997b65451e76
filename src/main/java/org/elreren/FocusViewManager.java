/*
 * Renders one eye per onDrawEye call with the rig from setCameraRig, does nothing until a rig is
 * set, and signals readiness after the base surface setup.
 */
package org.elreren;

public class FocusViewManager extends GVRViewManager{

	private GVRCameraRig cameraRig;
	private boolean sensoredSceneUpdated = false;

	FocusViewManager(GVRActivity activity, GVRMain main, boolean useMultiview) {
		super(activity, main);
	}

	void onDrawEye(int target) {
		if (cameraRig == null) {
			return;
		}
		if (!sensoredSceneUpdated) {
			// Retried on each draw until it returns true; setCameraRig clears the flag so that a
			// new rig triggers it again.
			sensoredSceneUpdated = updateSensoredScene();
		}

		// Target 0 renders the left eye and also takes the center-eye and 3D captures; any other
		// value renders the right eye.
		if (target == 0) {
			captureCenterEye();
			capture3DScreenShot();
			
			renderCamera(mMainScene, cameraRig.getLeftCamera(), mRenderBundle);
			captureLeftEye();
		} else {
			renderCamera(mMainScene, cameraRig.getRightCamera(), mRenderBundle);
			captureRightEye();
		}
		captureFinish();
	}

	@Override
	public boolean getViewSupportsReprojection() {
		return true;
	}

	@Override
	public void onSurfaceCreated() {
        super.onSurfaceCreated();
        signalReady();
    }

	void setCameraRig(GVRCameraRig cameraRig) {
		this.cameraRig = cameraRig;
		sensoredSceneUpdated = false;
	}

}
