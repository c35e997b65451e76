/*
 * Connects a hand-tracking SDK to the headset pose. calibrate builds the Finch object lazily
 * through initFinch, whose mode comes from remote settings. A timer thread then polls for
 * connected nodes and either calls calibrate again or shuts the SDK down and sets disabled. Once
 * finch exists, updatePose or updatePoseMatrix passes the offset head pose to both hand
 * controllers each frame and triggers recentering as each mode requires. The finch, calibrated and
 * disabled fields are shared between the caller's thread and the timer thread. isReady is true
 * only after finch is set and calibration has been marked done.
 */
package finch.integration;

import android.content.ContextWrapper;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;

import finch.integration.controller.ControllerMode;
import finch.integration.controller.FinchDashController;
import finch.integration.controller.HandController;
import finch.integration.controller.UniversalShiftController;

import com.finchtechnologies.android.DeviceManager;
import com.finchtechnologies.android.Finch;
import com.finchtechnologies.android.definition.BodyRotationMode;
import com.finchtechnologies.android.definition.Chirality;
import com.finchtechnologies.android.definition.ControllerType;
import com.finchtechnologies.android.definition.IOPlatform;
import com.finchtechnologies.android.definition.NodeType;
import com.finchtechnologies.android.definition.NodesState;
import com.finchtechnologies.android.definition.NodesStateType;
import com.finchtechnologies.android.definition.Quaternion;
import com.finchtechnologies.android.definition.RecenterMode;
import com.finchtechnologies.android.definition.Vector3;

import com.obravio.vridge.settings.RemoteSettings;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.elreren.GVRContext;
import org.elreren.openvr.PoseState;
import org.elreren.utility.Math3D;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class FinchController {
	/**
	 * Passed in this order to finch.setCs during initFinch.
	 */
	private static final Vector3[] controllerAxes = new Vector3[] { new Vector3(0, -1, 0),
			new Vector3(0, 0, 1),
			new Vector3(-1, 0, 0)
		};
	/**
	 * Stays null until initFinch succeeds and is set back to null when the timer gives up, so
	 * every per-frame method checks it first.
	 */
	private Finch finch;

	private HandController leftController;
	private HandController rightController;

	private RemoteSettings remoteSettings;
	
	public boolean isReady() {
		return finch != null && calibrated;
	}
	
	private ControllerMode controllerType;
	
	/**
	 * Only clears the flag. A later calibrate call rebuilds the SDK if finch was set to null.
	 */
	public void enable() {
		disabled = false;
	}
	
	public HandController getRightController() {
		return rightController;
	}
	
	/**
	 * Mode None leaves finch null and the controllers unset. readControllerType returns only None,
	 * VDash, FinchDash or UniversalShift, so whenever finch is created, both controllers are
	 * created too.
	 */
	private void initFinch(GVRContext context) {		
		remoteSettings = context.getRemoteSettingsProxy();
		
		ControllerMode type = this.readControllerType(context);
		
		if (type == ControllerMode.None) {
			FinchLog.info("Finch controllers disabled in .cfg.");
			finch = null;
			return;
		}
		finch = Finch.getInstance(new ContextWrapper(context.getContext()));

		finch.init(ControllerType.fromInt(type.getTypeId()), IOPlatform.Internal);

		finch.setCs(controllerAxes[0], controllerAxes[1], controllerAxes[2]);

		finch.setBodyRotationMode(BodyRotationMode.ShoulderRotation);

		if (type == ControllerMode.UniversalShift) {
			leftController = new UniversalShiftController(context, finch, PoseState.HandType.Left);
			rightController = new UniversalShiftController(context, finch, PoseState.HandType.Right);
			
			controllerType = ControllerMode.UniversalShift;
			
			FinchLog.info("Starting with Universal Shift controllers.");
		}
		// Excludes UniversalShift, so at most one of these two branches runs. VDash and FinchDash
		// share one controller class, and controllerType keeps which one was chosen.
		if (type == ControllerMode.FinchDash || type == ControllerMode.VDash) {
            leftController = new FinchDashController(context, finch, PoseState.HandType.Left);
            rightController = new FinchDashController(context, finch, PoseState.HandType.Right);

            controllerType = type;
			
			FinchLog.info("Starting with Dash controllers.");
		}
	}

	public HandController getLeftController() {
		return leftController;
	}

	/**
	 * Static, so when true, calibrate stops at once for every instance.
	 */
	public static boolean deviceManagerFailed = false;
	private boolean calibrated = false;
	private boolean disabled = false;
	
	/**
	 * Guards run in order: disabled, failed device manager, startup not allowed, then mode None.
	 * Each returns silently or after logging. repeat forces a fresh calibration even when a saved
	 * one exists.
	 */
	public void calibrate(final GVRContext context, final boolean repeat) {
		
		if (disabled) {
			FinchLog.info("Disabled until restart.");
			return;
		}

		if (deviceManagerFailed) {
			FinchLog.error("Device manager failed to start. Will not use finch.");
			return;
		}

		if (!context.getRemoteSettingsProxy().isFinchStartupAllowed()) {
			return;
		}

		ControllerMode type = this.readControllerType(context);
		
		if (type == ControllerMode.None) {
			FinchLog.info("Finch controllers disabled in vridge.cfg.");
			return;
		}
		
		FinchLog.info("Verifying Finch calibration - force: " + repeat);
		// First call: create the SDK, schedule the connection check after 100 ms and return.
		// Calibration proper happens when the task calls calibrate again with finch set.
		if (finch == null) {
			initFinch(context);
			FinchLog.info("Spinning up Finch SDK, will continue asynchronously.");

			final Timer t = new Timer();
			t.schedule(new TimerTask() {
				@Override
				public void run() {
					// The only task of this timer: its thread ends once the task returns.
					t.cancel();

					int c = 0;

					// At most five tries, each sending an identity head rotation and sleeping 2 s,
					// about 10 s in all. A break leaves c between 1 and 5; if every try fails, the
					// post-increment leaves c at 6.
					while (c++ < 5) {
						NodesState state = finch.getNodesState();
						if (state.GetState(NodeType.LeftUpperArm, NodesStateType.Connected) && state.GetState(NodeType.RightUpperArm, NodesStateType.Connected)) {
							break;
						}
						finch.hmdRotationUpdate(new Quaternion(0, 0, 0, 1));
						SystemClock.sleep(2000);

						FinchLog.info("Waiting for nodes to connect: " + c * 2000 + " ms.");
					}
					
					// True only when the loop ran out without both upper-arm nodes connecting.
					if (c > 5) {
						NodesState state = finch.getNodesState();
						// If any one of the four nodes is connected, calibration is marked done
						// without running it, and the SDK stays up.
						if (state.GetState(NodeType.LeftUpperArm, NodesStateType.Connected) || state.GetState(NodeType.RightUpperArm, NodesStateType.Connected)
							|| state.GetState(NodeType.LeftHand, NodesStateType.Connected) || state.GetState(NodeType.RightHand, NodesStateType.Connected)) {
							FinchLog.info("Skipping calibration because one of the armbands is not connected.");
							calibrated = true;
							return;
						}
						
						FinchLog.info("Disabling finch integration until restart. No nodes found.");
						
						// Reads the private fields handler and connectDevice of the DeviceManager
						// singleton by name. Any exception is logged and the shutdown goes on.
						try {
							// stop the SDK's pending reconnect attempts
							Handler h = (Handler) FieldUtils.readField(DeviceManager.getInstance(), "handler", true);
							Runnable r = (Runnable) FieldUtils.readField(DeviceManager.getInstance(), "connectDevice", true);
							
							h.removeCallbacks(r);
							
						} catch (Exception e) {
							FinchLog.info("Error during forced handler reset.");
							e.printStackTrace();
						}
						

						// Set before the shutdown so calibrate and updatePose return early. Only
						// enable clears it.
						disabled = true;
						finch.nodeDisconnect(NodeType.LeftUpperArm);
						finch.nodeDisconnect(NodeType.RightUpperArm);
						finch.nodeDisconnect(NodeType.LeftHand);
						finch.nodeDisconnect(NodeType.RightHand);
						finch.exit();
						finch = null;

						FinchLog.info("Finch disabled.");
						return;
					}

					FinchLog.info("Both armbands connected now.");
					// Runs on the timer thread. finch is now set, so this call goes on to the mode
					// checks instead of initialising again.
					calibrate(context, repeat);
					return;
				}
			}, 100);
			
			return;
		}

		// Only UniversalShift is calibrated. Dash modes are marked ready at once.
		if (type != ControllerMode.UniversalShift) {
			FinchLog.info("Skipping calibration because 6dof controllers are not in use.");
			calibrated = true;
			return;
		}

		// Cleared first, so isReady stays false while calibration is pending or if loading a saved
		// one fails.
		calibrated = false;

		// 0 turns calibration off; any other value is passed to the SDK as the calibration type.
		int calibMode = remoteSettings.getFinchCalibrationMode();
		
		if (calibMode == 0) {
			FinchLog.info("Skipping calibration because it's disabled in vridge.cfg.");
			
			calibrated = true;
			return;
		}
		
		FinchLog.info("Calibration mode: " + calibMode);
		
		finch.setCalibrationType(remoteSettings.getFinchCalibrationMode());

		// A saved calibration file under external storage is reused unless repeat is true.
		if ((new File(Environment.getExternalStorageDirectory().toString() + "/OCData/Unknown/adjustquaternions.txt")).exists() && !repeat) {
			FinchLog.info("Resuming from Finch calibration.");
			
			if (finch.readAndApplyCaibrations()) {
				FinchLog.info("Finch externally calibrated.");
				calibrated = true;
			} else {
				FinchLog.error("Finch external calibration error.");
			}

		} else {
			FinchLog.info("Calling Finch calibration with type: " + calibMode);
			// This path does not set calibrated here.
			finch.calibration();
		}
	}

	/**
	 * Adds the head offset from settings, rotated by headRot, to headPos. With an identity
	 * rotation and offset (0, 0, 0.1), z grows by 0.1. The settings list needs at least three
	 * entries.
	 */
	public void updatePose(Quaternion headRot, Vector3 headPos) {

		if (disabled) {
			return;
		}

		if (finch == null) {
			return;
		}

		List<Float> diffs = remoteSettings.getFinchHeadOffset();
		Vector3 offset = Math3D.QuatMulVector(headRot, new Vector3(diffs.get(0), diffs.get(1), diffs.get(2)));

		headPos = new Vector3(headPos.x + offset.x, headPos.y + offset.y, headPos.z + offset.z);

		// Both controllers get this frame's head pose before either update runs.
		leftController.setHeadPose(headRot, headPos);
		rightController.setHeadPose(headRot, headPos);
		leftController.update();
		rightController.update();

		// UniversalShift recenters only when both hands request it in the same update, and then
		// calibrates both.
		if (controllerType == ControllerMode.UniversalShift) {
			if (leftController.isRecenterRequested() && rightController.isRecenterRequested()) {
				finch.onePoseAxisCalibration(Chirality.Left, RecenterMode.HmdRotation);
				finch.onePoseAxisCalibration(Chirality.Right, RecenterMode.HmdRotation);
			}
		}

        // Dash modes recenter each hand on its own request.
        if (controllerType == ControllerMode.FinchDash || controllerType == ControllerMode.VDash) {
        	if (leftController.isRecenterRequested()) {
                finch.recenter(Chirality.Left, RecenterMode.HmdRotation);

            }
            if (rightController.isRecenterRequested()) {
                finch.recenter(Chirality.Right, RecenterMode.HmdRotation);
            }

        }

	}

	/**
	 * Reads a 16-float pose array. The rotation comes from the matrix object and is inverted; the
	 * translation is taken straight from array elements 3, 7 and 11. A null array does nothing.
	 */
	public void updatePoseMatrix(float[] poseMatrix) {

		if (disabled) {
			return;
		}
		
		if (finch == null) {
			return;
		}

		if (poseMatrix == null) {
			return;
		}
		Matrix4f mat = new Matrix4f();
		mat.set(poseMatrix);

		Quaternionf q = new Quaternionf();
		// setFromNormalized expects the rotation part to be unscaled.
		q.setFromNormalized(mat);

		q.invert();

		Vector3f pose = new Vector3f();

		pose.set(poseMatrix[3], poseMatrix[7], poseMatrix[11]);

		updatePose(new Quaternion(q.x, q.y, q.z, q.w), new Vector3(pose.x, pose.y, pose.z));
	}

	/**
	 * Matches the settings string case-insensitively, so "dash" gives FinchDash. If Finch is off
	 * or the string is unrecognised, the result is None.
	 */
	private ControllerMode readControllerType(GVRContext _context) {
		
		if (!_context.getRemoteSettingsProxy().isFinchEnabled()) {
			return ControllerMode.None;
		} 

		if (_context.getRemoteSettingsProxy().getFinchControllerType().equalsIgnoreCase("VDash")) {
			return ControllerMode.VDash;
		}
		
		if (_context.getRemoteSettingsProxy().getFinchControllerType().equalsIgnoreCase("Dash")) {
			return ControllerMode.FinchDash;
		}
		
		if (_context.getRemoteSettingsProxy().getFinchControllerType().equalsIgnoreCase("Shift")) {
			return ControllerMode.UniversalShift;
		} 
		
		return ControllerMode.None;
	}
}
