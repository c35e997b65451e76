package finch.integration.controller;

import android.os.SystemClock;

import com.finchtechnologies.android.Finch;
import com.finchtechnologies.android.definition.Chirality;
import com.finchtechnologies.android.definition.ControllerElement;
import com.finchtechnologies.android.definition.NodeType;
import com.finchtechnologies.android.definition.NodesStateType;
import com.finchtechnologies.android.definition.Quaternion;
import com.finchtechnologies.android.definition.Vector3;

import org.elreren.GVRContext;
import org.elreren.openvr.ControllerButtonState;
import org.elreren.openvr.FrameworkController;
import org.elreren.openvr.PoseState;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * One Finch hand. Each update reads the hand's rotation, position and buttons from the SDK into the pose and button
 * state that the tracking packets carry.
 */
public abstract class HandController extends FrameworkController {
	/**
	 * Holding Home this long asks for a recenter, once per hold.
	 */
	private static final long RECENTER_HOLD_MS = 1000;

	protected final Finch finch;
	protected final PoseState.HandType hand;
	protected final Chirality chirality;
	protected Quaternion headRotation = new Quaternion(0, 0, 0, 1);
	protected Vector3 headPosition = new Vector3(0, 0, 0);

	private long homeDownSince = -1;
	private boolean recenterRequested = false;

	public HandController(GVRContext context, Finch finch, PoseState.HandType hand) {
		super(context);
		this.finch = finch;
		this.hand = hand;
		this.chirality = (hand == PoseState.HandType.Left) ? Chirality.Left : Chirality.Right;
	}

	/**
	 * The hand's position in the world, given its rotation.
	 */
	protected abstract Vector3 getHandPosition(Quaternion rotation);

	/**
	 * Only 6DoF hands send their position.
	 */
	protected abstract boolean is6Dof();

	public void setHeadPose(Quaternion rotation, Vector3 position) {
		headRotation = rotation;
		headPosition = position;
	}

	@Override
	public void update() {
		finch.hmdRotationUpdate(headRotation);

		Quaternion r = finch.getRotation(chirality);
		Vector3 p = getHandPosition(r);

		// JOML keeps matrices column-major; transposing gives the row-major layout the packets read, with the
		// translation at 3, 7 and 11.
		float[] transform = new float[16];
		new Matrix4f().rotation(new Quaternionf(r.x, r.y, r.z, r.w)).transpose().get(transform);

		setPoseState(new PoseState(hand, transform, new float[] { p.x, p.y, p.z }, new float[3], 1f, true,
				SystemClock.elapsedRealtimeNanos() / 1000000000.0, is6Dof()));

		float[] touch = finch.getTouchAxes(chirality);
		setButtonState(new ControllerButtonState(finch.isPressed(chirality, ControllerElement.Grip),
				finch.isPressed(chirality, ControllerElement.Touchpad),
				touch[0] != 0 || touch[1] != 0 || finch.isPressed(chirality, ControllerElement.Touchpad),
				finch.isPressed(chirality, ControllerElement.Menu),
				finch.isPressed(chirality, ControllerElement.Trigger),
				finch.isPressed(chirality, ControllerElement.Home),
				touch,
				getContext().getRemoteSettingsProxy().getControllerSettings()));

		updateRecenterRequest(finch.isPressed(chirality, ControllerElement.Home));
	}

	private void updateRecenterRequest(boolean homePressed) {
		long now = SystemClock.uptimeMillis();
		recenterRequested = false;
		if (!homePressed) {
			homeDownSince = -1;
			return;
		}
		if (homeDownSince < 0) {
			homeDownSince = now;
		} else if (homeDownSince != Long.MAX_VALUE && now - homeDownSince >= RECENTER_HOLD_MS) {
			recenterRequested = true;
			// Marks this hold as used until Home is released.
			homeDownSince = Long.MAX_VALUE;
		}
	}

	/**
	 * True for the one update at which Home has been held for RECENTER_HOLD_MS.
	 */
	public boolean isRecenterRequested() {
		return recenterRequested;
	}

	public boolean isConnected() {
		NodeType node = (hand == PoseState.HandType.Left) ? NodeType.LeftHand : NodeType.RightHand;
		return finch.getNodesState().GetState(node, NodesStateType.Connected);
	}

	@Override
	public boolean isActive() {
		return isConnected();
	}

	@Override
	public int getId() {
		// Finch hands use 601 for left and 602 for right, apart from the Focus controllers' 501 and 502.
		return (hand == PoseState.HandType.Left) ? 601 : 602;
	}

	@Override
	public void sendHapticPulse(int controllerId, int lengthMicroseconds) {
		// Finch hands have no vibration motor.
	}
}
