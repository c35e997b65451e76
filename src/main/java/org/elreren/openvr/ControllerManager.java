package org.elreren.openvr;

import finch.integration.FinchController;
import finch.integration.controller.HandController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.elreren.GVRContext;

public class ControllerManager
{
	private List<FrameworkController> controllers = new ArrayList<FrameworkController>();
	private FinchController finch = new FinchController();
	/**
	 * Starts empty, so an empty set on the first call already counts as a repeat.
	 */
	private List<Float> lastPoses = new ArrayList<>();
	private int counter = 0;

	private List<FrameworkController> getFinchControllers(GVRContext ctx, float[] viewMatrix)
	{
		if (!finch.isReady())
		{
			return null;
		}
		// The pose must be updated before the hands are read.
		finch.updatePoseMatrix(viewMatrix);
		HandController l = finch.getLeftController();
		HandController r = finch.getRightController();
		List<FrameworkController> results = null;
		// Both hands must exist, or null is returned even if one is connected.
		if (l != null && r != null)
		{
			results = new ArrayList<>(2);
		
			if (l.isConnected())
			{
				results.add(l);
			}
			if (r.isConnected())
			{
				results.add(r);
			}
		}
		return results;
	}

	/**
	 * Adds the Java Proxy for the
	 * controller to the collection of controllers
	 * that are tracked by the framework.
	 * 
	 * @param controller
	 *            The new running controller to which
	 *            the framework should listen.
	 */
    @Deprecated
	public synchronized void addController(FrameworkController controller)
	{
		controllers.add(controller);
	}
	
	private boolean areControllersDuplicateOrPreviousCall(List<FrameworkController> cList)
	{
		List<Float> poses = new ArrayList<>();
		Iterator<FrameworkController> itr = cList.iterator();
		while (itr.hasNext())
		{
			FrameworkController controller = itr.next();
			if (controller == null)
				continue;
			// Collects every matrix entry, in order. Only a set of controllers with the same entries
			// as the previous call counts as a repeat.
			float [] mat = controller.getPoseState().getPoseMatrix();

			for (float f: mat)
			{
				poses.add(f);
			}
		}
		// check to see if the controllers have moved.
		if (lastPoses.equals(poses))
			return true;
		lastPoses = poses;
		return false;
	}

	/**
	 * Safely retrieves a list of all the
	 * currently tracked controllers.
	 * 
	 * @param ctx The GearVR Framework Context
	 * 
	 * @return The list of currently running
	 *         controllers.
	 */
	public synchronized List<FrameworkController> getControllers(GVRContext ctx, float[] viewMat)
	{
		if (!ctx.getRemoteSettingsProxy().isControllersEnabled())
			return new ArrayList<>();

		List<FrameworkController> finchControllers;

		finchControllers = getFinchControllers(ctx, viewMat);
		// Falls back to the registered controllers when Finch is not ready, lacks either hand, or
		// has none connected.
		if (finchControllers != null && finchControllers.size() > 0)
		{
			finchControllers = new ArrayList<>(finchControllers);
		}
		else
		{
			// Copy, so that pruning here never changes the tracked list.
			finchControllers = new ArrayList<>(controllers);
		}
		// Walk backwards so that remove(i) only shifts entries already visited. Entries without a
		// pose state must go, since the repeat check reads each pose matrix.
		for (int i = finchControllers.size() - 1; i >= 0; i--)
		{
			FrameworkController controller = finchControllers.get(i);
			if (controller != null && controller.getPoseState() == null)
			{
				finchControllers.remove(i);
			}
		}
		// duplicate check and drop
		if (areControllersDuplicateOrPreviousCall(finchControllers))
		{
			finchControllers = new ArrayList<>();
		}
		return finchControllers;
	}
	
	public FinchController getFinch()
	{
		return finch;
	}

	/**
	 * Safely removes a controller from the
	 * currently tracked controllers.
	 * 
	 * @param controller
	 *            The controller to be removed from
	 *            tracking.
	 */
	@Deprecated
	public synchronized void removeController(FrameworkController controller)
	{
		controllers.remove(controller);
	}

	/**
	 * Sends a haptic pulse to the indicated
	 * controller.
	 * 
	 * @param controllerId
	 *            Unique identifier of the
	 *            controller that should pulse.
	 * @param duration
	 *            Duration of the pulse.
	 * @param strength
	 *            Strength of the pulse.
	 */
	public synchronized void sendHapticPulse(int controllerId, int duration, int strength)
	{
		// Only registered controllers are searched, and every one with a matching id pulses.
		for (FrameworkController controller : controllers)
		{
			if (controller != null && controller.getId() == controllerId)
			{
				controller.sendHapticPulse(duration, strength);
			}
		}
	}

	/**
	 * Safely overwrites the entire
	 * list of currently tracked controllers.
	 * 
	 * @param list
	 *            The new list of controllers that
	 *            should be tracked by the
	 *            controller manager.
	 */
	public synchronized void setControllers(FrameworkController[] list)
	{
		controllers = new ArrayList<FrameworkController>(Arrays.asList(list));
	}

	/**
	 * Iterates through each controller and
	 * invokes its corresponding update
	 * method.
	 */
	public synchronized void updateControllers()
	{
		for (FrameworkController controller : controllers)
		{
			if (controller != null)
				controller.update();
		}
	}
}
