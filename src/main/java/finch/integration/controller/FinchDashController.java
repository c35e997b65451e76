package finch.integration.controller;

import com.finchtechnologies.android.Finch;
import com.finchtechnologies.android.definition.Quaternion;
import com.finchtechnologies.android.definition.Vector3;

import org.elreren.GVRContext;
import org.elreren.openvr.PoseState;

/**
 * A Finch Dash hand controller: rotation only, so it sits at the head position and its position is not sent.
 */
public class FinchDashController extends HandController {

	public FinchDashController(GVRContext context, Finch finch, PoseState.HandType hand) {
		super(context, finch, hand);
	}

	@Override
	protected Vector3 getHandPosition(Quaternion rotation) {
		return headPosition;
	}

	@Override
	protected boolean is6Dof() {
		return false;
	}

	@Override
	public String getName() {
		return "finch_dash";
	}
}
