package finch.integration.controller;

import com.finchtechnologies.android.Finch;
import com.finchtechnologies.android.definition.Quaternion;
import com.finchtechnologies.android.definition.Vector3;

import org.elreren.GVRContext;
import org.elreren.openvr.PoseState;

/**
 * A Finch Shift hand with its armband: the SDK tracks its position from the head, so it is a 6DoF pose.
 */
public class UniversalShiftController extends HandController {

	public UniversalShiftController(GVRContext context, Finch finch, PoseState.HandType hand) {
		super(context, finch, hand);
	}

	/**
	 * For example, a hand 0.5 m below the head at (0, 1.7, 0) is at (0, 1.2, 0).
	 */
	@Override
	protected Vector3 getHandPosition(Quaternion rotation) {
		Vector3 fromHead = finch.getPosition(chirality);
		return new Vector3(headPosition.x + fromHead.x, headPosition.y + fromHead.y, headPosition.z + fromHead.z);
	}

	@Override
	protected boolean is6Dof() {
		return true;
	}

	@Override
	public String getName() {
		return "finch_shift";
	}
}
